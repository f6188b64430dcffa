/* Stand-in for Tencent YSDK's wake-up result: a platform app starting the game. */
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int flag;
	public String msg = "";
	public int platform;
}
