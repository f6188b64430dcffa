/* Stand-in for Tencent YSDK's screenshot hook used by sharing. */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
	Bitmap caputureImage();
}
