package org.ralrelix.listener;

import android.view.View;

/**
 * 空的点击监听
 */
public class NullClickListener implements View.OnClickListener{

	/**
	 * Performs no action when the view is clicked.
	 */
	@Override
	public void onClick(View v) {
		
	}

}
