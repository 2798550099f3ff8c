/*
 * Handler that logs the object of INIT_FINISH messages and ignores every other message code.
 */
package com.ralrelix.albumstore2.mm.inap;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 接收IAPListener发来的计费初始化结果
 */
public class IAPHandler extends Handler {

	/**
	 * The listener must send its init result under this what value, because any other code is
	 * dropped without a log.
	 */
	public static final int INIT_FINISH = 10000;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == INIT_FINISH) {
			Log.d("IAPHandler", String.valueOf(msg.obj));
		}
	}
}
