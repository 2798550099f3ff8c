/*
 * Wraps the private preferences file seting, which holds three flags: Wi-Fi loading, auto-login
 * and logged-in. Each setter commits at once, and the getters fall back to the same defaults that
 * init writes, so reads give the same values before and after init.
 */
package com.ralrelix.albumstore2.lite;

import android.content.Context;
import android.content.SharedPreferences;

public class SetLite {

	private SharedPreferences sharedPreferences;

	public SetLite(Context context) {
		sharedPreferences = context.getSharedPreferences("seting",
				Context.MODE_PRIVATE);
	}

	public void init() {
		// isfirst defaults to true, so these values are written only on the first init and later
		// calls keep the user's choices.
		if (sharedPreferences.getBoolean("isfirst", true)) {
			sharedPreferences.edit().putBoolean("can_wifi_load", true).commit();
			sharedPreferences.edit().putBoolean("can_auto_login", true)
					.commit();
			sharedPreferences.edit().putBoolean("isfirst", false).commit();
			sharedPreferences.edit().putBoolean("logined", false).commit();

		}
	}

	public void setLogined(boolean b) {
		sharedPreferences.edit().putBoolean("logined", b).commit();
	}

	public boolean getLogined() {
		return sharedPreferences.getBoolean("logined", false);
	}

	public void setWifi(boolean b) {
		sharedPreferences.edit().putBoolean("can_wifi_load", b).commit();
	}

	public boolean getWifi() {
		return sharedPreferences.getBoolean("can_wifi_load", true);
	}

	public void setAutoLogin(boolean b) {
		sharedPreferences.edit().putBoolean("can_auto_login", b).commit();
	}

	public boolean getAutoLogin() {
		return sharedPreferences.getBoolean("can_auto_login", true);
	}

}
