// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Weibo): no Sina service here,
// sign-in goes to one local account (see sso.SsoHandler, api.WeiboAPI).
package com.weibo.sdk.android;

public class Weibo {

	private static final Weibo instance = new Weibo();

	// the app key and redirect URL only matter to the real Sina service
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return instance;
	}
}
