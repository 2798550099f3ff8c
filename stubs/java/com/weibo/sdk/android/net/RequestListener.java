// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.net.RequestListener).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	/** called on a background thread with the answer's JSON text */
	public void onComplete(String json);

	public void onError(WeiboException e);

	public void onIOException(IOException e);
}
