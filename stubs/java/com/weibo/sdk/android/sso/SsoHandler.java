// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.sso.SsoHandler): instead of the
// Sina client's sign-in screen, authorize() signs the one local account in at once.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	/** 本地签发的授权有效期：30 天，秒 */
	private static final String EXPIRES_IN = "2592000";

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "local-" + UUID.randomUUID());
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}

	// authorize() starts no sign-in activity, so no result is ever waiting here
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
