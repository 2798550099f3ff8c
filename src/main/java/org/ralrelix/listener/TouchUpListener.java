/*
 * Calls upTouch only on finger-up and returns false, so the view still receives the event.
 */
package org.ralrelix.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * up触摸监听
 */
public abstract class TouchUpListener implements View.OnTouchListener{

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP)
			upTouch(v,event);
		return false;
	}
	
	public abstract void upTouch(View v,MotionEvent event);
	
}
