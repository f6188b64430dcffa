/* Stand-in for Tencent YSDK's login record: ret 0 and flag 0 mark a valid login. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int ret = 1;
	public int flag = -1;
	public String msg = "";
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String accessToken = "";
	public String payToken = "";
	public String refreshToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public String getPayToken() {
		return payToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
