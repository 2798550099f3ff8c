/*
 * Runs each GET on a new thread and hands the JSON body, as text, to the caller's CallBack.
 */
package com.valvivia.albumstrore2.mm;

import org.json.JSONObject;
import org.ralrelix.util.HttpUtil;

public class HttpUtils {

	public interface CallBack {
		public void onRequestComplete(String result);
	}

	/**
	 * 在新线程里 GET url，把返回的 JSON 正文交给 callBack；请求失败时不回调
	 */
	public static void doGetAsyn(final String url, final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				JSONObject json = HttpUtil.getObject(url);
				if (json != null) {
					// This runs on the worker thread, so a callback that updates views must post
					// back to the main thread.
					callBack.onRequestComplete(json.toString());
				}
			}
		}.start();
	}
}
