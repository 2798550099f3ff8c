// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboAuthListener).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values: "access_token", "expires_in" (seconds), both strings */
	public void onComplete(Bundle values);

	public void onCancel();

	public void onError(WeiboDialogError e);

	public void onWeiboException(WeiboException e);
}
