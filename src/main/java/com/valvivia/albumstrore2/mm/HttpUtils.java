package com.valvivia.albumstrore2.mm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public interface CallBack {
		public void onRequestComplete(String result);
	}

	/**
	 * 在新线程里 GET url，把返回的正文（UTF-8）交给 callBack；请求失败时只打印异常，不回调
	 */
	public static void doGetAsyn(final String url, final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(1000 * 10);
					con.setRequestMethod("GET");
					InputStream is = con.getInputStream();
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						bout.write(buffer, 0, len);
					}
					is.close();
					callBack.onRequestComplete(bout.toString("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
