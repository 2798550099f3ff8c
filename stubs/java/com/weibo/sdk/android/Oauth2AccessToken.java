// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Oauth2AccessToken).
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token;
	/** 过期时间，毫秒 */
	private long expiresTime;

	/**
	 * @param expiresIn seconds from now, as the authorization Bundle gives it
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
