// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.StatusesAPI): posts are kept
// in memory for the local account.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps posts in a static in-memory list and ignores lat and lon, unlike the SDK, which sends them
 * to the Weibo open API.
 */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** 发微博，回答新微博 {"id":..,"text":..,"created_at":..,"user":{..}} */
	public void update(final String content, String lat, String lon, RequestListener listener) {
		request(new Answer() {
			@Override
			public JSONObject get() throws JSONException {
				synchronized (STATUSES) {
					JSONObject status = new JSONObject().put("id", STATUSES.size() + 1).put("text", content)
							.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
							.put("user", user());
					STATUSES.add(status);
					return status;
				}
			}
		}, listener);
	}

	/**
	 * 某账号的微博，新的在前，第 page 页（从 1 起）每页 count 条：
	 * {"statuses":[..],"total_number":..}；sinceId、maxId 为 0 即不限；
	 * 只有文字微博，baseApp、feature、trimUser 不改变回答
	 */
	public void userTimeline(final long uid, final long sinceId, final long maxId, final int count,
			final int page, boolean baseApp, FEATURE feature, boolean trimUser, RequestListener listener) {
		request(new Answer() {
			@Override
			public JSONObject get() throws JSONException {
				JSONArray array = new JSONArray();
				int total = 0;
				synchronized (STATUSES) {
					// Any uid but the local one gets no posts here, unlike the SDK.
					for (int i = STATUSES.size() - 1; uid == UID && i >= 0; i--) {
						JSONObject status = STATUSES.get(i);
						long id = status.getLong("id");
						if ((sinceId == 0 || id > sinceId) && (maxId == 0 || id <= maxId)) {
							if (total >= (page - 1) * count && total < page * count) {
								array.put(status);
							}
							total++;
						}
					}
				}
				return new JSONObject().put("statuses", array).put("total_number", total);
			}
		}, listener);
	}
}
