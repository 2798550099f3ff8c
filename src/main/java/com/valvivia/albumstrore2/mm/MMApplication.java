/*
 * Loads the native library mgpbase at process start and ignores the error if linking fails.
 */
package com.valvivia.albumstrore2.mm;

import android.app.Application;

public class MMApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			System.loadLibrary("mgpbase");
		} catch (UnsatisfiedLinkError e) {
		}
	}
}
