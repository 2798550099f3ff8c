// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.UsersAPI).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers only the local uid, from memory; the SDK asks the Weibo server.
 */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** 回答 {"id":..,"screen_name":..,"profile_image_url":..} */
	public void show(final long uid, RequestListener listener) {
		request(new Answer() {
			@Override
			public JSONObject get() throws JSONException, WeiboException {
				if (uid != UID) {
					throw new WeiboException("User does not exists");
				}
				return user();
			}
		}, listener);
	}
}
