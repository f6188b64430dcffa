/* Stand-in for Tencent YSDK's login platform enum: only the members this project calls. */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	None, QQ, WX;

	public static final int PLATFORM_ID_QQ = 1;
	public static final int PLATFORM_ID_WX = 2;

	public static ePlatform getEnum(int platformId) {
		switch (platformId) {
			case PLATFORM_ID_QQ:
				return QQ;
			case PLATFORM_ID_WX:
				return WX;
			default:
				return None;
		}
	}
}
