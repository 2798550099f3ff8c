/*
 * Keeps one boolean, "isLastPlay", in a named SharedPreferences file, so other code can later read
 * whether music was last playing.
 */
package com.ralrelix.albumstore2.service;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayKeeper {

	/** 本地保存的文件名称 **/
	private static final String PREFERENCES_NAME = "com_ralrelix_albumstore2_android";
	
	/**
	 * 保存是否播放
	 * @param context
	 * @param isplay
	 */
	public static void keepIsPlay(Context context,boolean isplay){
		SharedPreferences shareKeep = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor edit = shareKeep.edit();
		edit.putBoolean("isLastPlay", isplay);
		// commit writes synchronously before returning.
		edit.commit();
	}
	
	public static boolean readIsLastPlay(Context context){
		SharedPreferences shareKeep = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Returns false when nothing has been stored yet.
		return shareKeep.getBoolean("isLastPlay", false);
	}
}
