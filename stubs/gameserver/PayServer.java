/*
 * Stand-in for the game's pay server behind PlatformSDK.payLink, which is not in this project.
 * It runs on a free port of this machine, keeps the last order posted to it, and answers SUCCESS
 * with a new order_id only for an openid that markPaid named, else FAILURE.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayServer {
	private static final Set<String> paid = ConcurrentHashMap.newKeySet();
	public static volatile JSONObject lastOrder;
	private static HttpServer server;

	/** Starts the server once and returns its base URL, such as http://localhost:41234. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/service/pay/qqysdk", PayServer::answer);
			server.start();
		}
		return "http://localhost:" + server.getAddress().getPort();
	}

	public static void markPaid(String openid) {
		paid.add(openid);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject();
		try {
			JSONObject order = new JSONObject(body);
			lastOrder = order;
			if (paid.contains(order.optString("openid"))) {
				reply.put("msg", "SUCCESS");
				reply.put("order_id", UUID.randomUUID().toString());
			} else {
				reply.put("msg", "FAILURE");
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
