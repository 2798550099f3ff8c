/*
 * Horizontal pager that lays out each child side by side at the widget's full size and moves its
 * own scroll offset. While dragging, touches move the offset directly. On release, the fling speed
 * or the nearest half-page picks a target, and snapToScreen animates there with the Scroller,
 * which computeScroll steps frame by frame. curScreen holds the current page, and the listener can
 * add pages at either edge during a drag.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import org.ralrelix.listener.ScrollingWidgetListener;

/**
 * 横向分页控件：子视图并排，每个占一屏（控件宽度），拖动或快速滑动翻页
 */
public class ScrollWidget extends ViewGroup {

	/**
	 * Fling speed in pixels per second, since velocity is computed per 1000 ms. A faster release
	 * turns one page even when the drag has not reached halfway.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller scroller;
	private VelocityTracker tracker;
	private int curScreen;
	private float lastX;
	private boolean dragging;
	private int touchSlop;
	private boolean canMoveOut = true;//能否拖出首尾两屏之外
	private Operate operate;
	private ScrollingWidgetListener listener;

	public ScrollWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is forced to exactly the widget's size, so each one fills a screen.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i*w to (i+1)*w, so a width of 480 puts child 2 at 960..1440.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// 尺寸改变时直接停在当前屏
		if (changed && !dragging) {
			scroller.abortAnimation();
			scrollTo(curScreen * w, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps asking for frames until the Scroller reports the animation has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture from the children only after a horizontal move beyond the touch
			// slop.
			if (!dragging && Math.abs(ev.getX() - lastX) > touchSlop) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true sends the rest of this gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				if (Math.abs(x - lastX) <= touchSlop) {
					break;
				}
				startDrag(x);
			}
			// A finger moving left gives a positive dx, which scrolls toward the next page.
			int dx = (int) (lastX - x);
			lastX = x;
			// 拖到已生成的两端时让监听生成相邻页，加在最前时当前屏后移一位
			if (dx != 0 && listener != null
					&& listener.scrolling(dx > 0 ? 1 : -1, curScreen, getChildCount())) {
				curScreen++;
				scrollBy(getWidth(), 0);
			}
			int sx = getScrollX() + dx;
			if (!canMoveOut) {
				// Clamped to 0..(count-1)*width, so 3 pages of width 480 allow 0..960.
				sx = Math.max(0, Math.min(sx, (getChildCount() - 1) * getWidth()));
			}
			scrollTo(sx, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			int vx = (int) tracker.getXVelocity();
			// A positive velocity is a swipe to the right, which goes back one page.
			if (vx > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (vx < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				int w = getWidth();
				// Rounds to the nearest page: with width 480, scrollX 700 gives (700+240)/480 = 1.
				snapToScreen(w == 0 ? curScreen : (getScrollX() + w / 2) / w);
			}
			tracker.recycle();
			tracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		// 未完成的滑动直接到终点，从那里开始拖动
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			scrollTo(scroller.getFinalX(), 0);
		}
		if (operate != null) {
			operate.operateDown();
		}
	}

	/**
	 * 滑到第which屏，并通知operate和监听
	 */
	public void snapToScreen(int which) {
		// Clamped to the valid pages; with no children, min gives -1 and max lifts it to 0.
		curScreen = Math.max(0, Math.min(which, getChildCount() - 1));
		int dx = curScreen * getWidth() - getScrollX();
		// Duration equals the distance in pixels taken as milliseconds, so a 480 px move lasts 480
		// ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (operate != null) {
			operate.operateData();
		}
		// The listener is told the new page as the animation starts, not when it ends.
		if (listener != null) {
			listener.scrollFinish(curScreen);
		}
	}

	public int getCurrentScreenIndex() {
		return curScreen;
	}

	public void setOperate(Operate operate) {
		this.operate = operate;
	}

	public void setCanMoveOut(boolean canMoveOut) {
		this.canMoveOut = canMoveOut;
	}

	public void setOnScrollingListener(ScrollingWidgetListener listener) {
		this.listener = listener;
	}
}
