// Stand-in for China Mobile's music SDK (com.cmsc.cmmusic.init.InitCmmInterface): there is no
// China Mobile network here; it only remembers that initSDK ran.
package com.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Hashtable;

public class InitCmmInterface {

	private static volatile boolean inited;

	public static void initSDK(Context context) {
		inited = true;
	}

	/** 回答 {"key":"0"}（成功）；initSDK 之前为 {"key":"1"} */
	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("key", inited ? "0" : "1");
		return table;
	}
}
