/*
 * Leaves only onAnimationEnd to implement, with empty start and repeat callbacks.
 */
package org.ralrelix.listener;

import android.view.animation.Animation;

public abstract class EndAnimListener implements Animation.AnimationListener{

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
