/*
 * Saves a Weibo OAuth token string and its expiry time to a preferences file, and later rebuilds a
 * token from them. keepAccessToken has to have run first; until then readAccessToken finds no
 * token string and returns null.
 */
package com.ralrelix.albumstore2.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {

	/** 本地保存的文件名称 **/
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * 保存新浪微博授权
	 * @param context
	 * @param token
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so the values are stored when the method returns.
		editor.commit();
	}

	/**
	 * 读取保存的授权，没有保存过时返回 null
	 * @param context
	 * @return
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		String token = pref.getString("token", null);
		if (token == null) {
			return null;
		}
		// The "0" expires-in is replaced on the next line by the saved expiry time.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, "0");
		// A missing expiry reads as 0.
		accessToken.setExpiresTime(pref.getLong("expiresTime", 0));
		return accessToken;
	}
}
