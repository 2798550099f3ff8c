// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.AccountAPI).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the fixed local uid from memory, unlike the SDK, which asks the Weibo server.
 */
public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** 回答 {"uid":1000001} */
	public void getUid(RequestListener listener) {
		request(new Answer() {
			@Override
			public JSONObject get() throws JSONException {
				return new JSONObject().put("uid", UID);
			}
		}, listener);
	}
}
