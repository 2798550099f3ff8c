/*
 * Pauses the MusicBinder when a call rings or is answered while music plays, and resumes it on
 * return to idle only when this listener did the pausing.
 */
package org.ralrelix.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralrelix.albumstore2.service.MusicBinder;

/**
 * 电话监听，当电话状态改变后，修改歌曲状态，如暂停、播放等
 */
public class PhoneCallListener extends PhoneStateListener{

	private MusicBinder binder;
	private int telState=TelephonyManager.CALL_STATE_IDLE;
	
	/**
	 * Must be set before any call-state event, since every case calls the binder.
	 */
	public void setMusicBinder(MusicBinder binder) {
		this.binder = binder;
	}
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if(binder.isplay()){
				telState=TelephonyManager.CALL_STATE_OFFHOOK;
				binder.pause();
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if(binder.isplay()){
				// Ringing records the OFFHOOK marker too, so either path leads to a resume once
				// the line is idle.
				telState=TelephonyManager.CALL_STATE_OFFHOOK;
				binder.pause();
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if(telState==TelephonyManager.CALL_STATE_OFFHOOK&&!binder.isplay()){
				telState=TelephonyManager.CALL_STATE_IDLE;
				binder.start();
			}
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
