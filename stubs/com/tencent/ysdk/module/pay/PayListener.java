/* Stand-in for Tencent YSDK's pay callback interface. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
