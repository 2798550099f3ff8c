// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.WeiboAPI): the calls answer
// for one local account from memory, on a new thread as a network call would.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every call from memory for one fixed account with no network access, so onIOException is
 * never called, unlike the SDK.
 */
public abstract class WeiboAPI {

	public enum FEATURE {
		ALL
	}

	/** 本地账号 */
	protected static final long UID = 1000001L;
	protected static final String SCREEN_NAME = "淘唱片听友";
	/** 本地账号发过的微博，旧的在前 */
	protected static final List<JSONObject> STATUSES = new ArrayList<JSONObject>();

	protected interface Answer {
		public JSONObject get() throws JSONException, WeiboException;
	}

	private Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	protected void request(final Answer answer, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Only token expiry is checked here; the token text itself is never checked.
					if (!accessToken.isSessionValid()) {
						throw new WeiboException("expired_token");
					}
					listener.onComplete(answer.get().toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	/** 账号资料，头像由 album.url 的主机提供 */
	protected static JSONObject user() throws JSONException {
		String url = System.getProperty("album.url", "http://203.0.113.5:8181/albumsevice/");
		String host = url.substring(0, url.indexOf('/', url.indexOf("//") + 2));
		return new JSONObject().put("id", UID).put("screen_name", SCREEN_NAME)
				.put("profile_image_url", host + "/files/img/sina_" + UID + "_100x100.png");
	}
}
