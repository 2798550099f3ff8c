/*
 * Drags a RelativeLayout sideways and settles it at one of two rests: left edge 0 (shown) or hideX
 * (hidden). During a move the left edge follows the finger once it is over 30 px right of the down
 * point. On release a background thread steps moveX and posts messages, and the handler, on the
 * thread that created this listener, moves the layout 10 px per message, then fixes the final
 * position, sets isHide and clears isSlide. A tap toggles the state; a drag decides by release
 * position.
 */
package org.ralrelix.listener;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.ralrelix.util.ScreenUtil;

/**
 * 移动监听
 */
public class MoveListener implements View.OnTouchListener{
	
	private RelativeLayout relativeLayout;
	
	public MoveListener(RelativeLayout relativeLayout){
		this.relativeLayout=relativeLayout;
		// With a 1080 px wide screen, canMoveX is 360 and hideX is 925 (6480/7 rounded down).
		this.canMoveX=ScreenUtil.SCREEN_WIDTH/3;
		hideX=ScreenUtil.SCREEN_WIDTH*6/7;
	}

	private boolean isMove;
	private boolean isHide;
	private boolean isSlide;//滑动线程未结束，由handler的1、3动作清除
	private volatile int moveX;//线程与handler共用
	private int canMoveX;
	private int hideX;
	
	/*
	 * 一共是3个动作：
	 * 1.还原动作，至0
	 * 2.隐藏动作，至最大
	 * 3.移动动作，随手移动
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e("","<<<<<<<<<<<<<");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastx=(int) event.getRawX();
			isMove=false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Nothing moves at or past hideX or within 30 px of the down point, so leftward drags
			// never move the layout.
			if(event.getRawX()<hideX)
			if(event.getRawX()-lastx>30){
				isMove=true;
				relativeLayout.layout((int)event.getRawX(),relativeLayout.getTop(), 
						relativeLayout.getRight(), relativeLayout.getBottom());
			}
			break;
		case MotionEvent.ACTION_UP:
			final int x=(int) event.getRawX();
			// 上次滑动未结束时不再启动线程，以免两个线程争抢位置
			if(isSlide){
				lastx=0;
				return isMove;
			}
			isSlide=true;
			// A tap slides to the opposite state: hidden goes back to 0, shown goes out to hideX.
			if(!isMove){
				if(isHide){
					Thread th=new Thread(){
						@Override
						public void run() {
							moveX=hideX;
							do {
								handler.sendEmptyMessage(0);
								isleep(10);
							} while (moveX>0);
							handler.sendEmptyMessage(1);
						}
					};
					th.start();
				}else{
					Thread th=new Thread(){
						@Override
						public void run() {
							moveX=0;
							while (moveX<hideX) {
								Log.e("",moveX+","+hideX);
								handler.sendEmptyMessage(2);
								isleep(10);
							}
							handler.sendEmptyMessage(3);
						}
					};
					th.start();
				}
				// 单击不消费事件
				lastx=0;
				return false;
			}else{
				if(isHide){
					// From hidden, a release beyond canMoveX*2 slides on to hideX, otherwise back
					// to 0; with width 1080 the cut is 720, so 800 hides and 700 shows.
					if(event.getRawX()>canMoveX*2){
						Thread th=new Thread(){
							@Override
							public void run() {
								moveX=x;
								while (moveX<hideX) {
									handler.sendEmptyMessage(2);
									isleep(10);
								}
								handler.sendEmptyMessage(3);
							}
						};
						th.start();
					}else{
						Thread th=new Thread(){
							@Override
							public void run() {
								moveX=x;
								while (moveX>0) {
									handler.sendEmptyMessage(0);
									isleep(10);
								}
								handler.sendEmptyMessage(1);
							}
						};
						th.start();
					}
				}else{
					// From shown, a release left of canMoveX returns to 0 and anything further
					// right hides; with width 1080, 300 restores and 400 hides.
					if(event.getRawX()<canMoveX){
						Thread th=new Thread(){
							@Override
							public void run() {
								moveX=x;
								while (moveX>0) {
									handler.sendEmptyMessage(0);
									isleep(10);
								}
								handler.sendEmptyMessage(1);
							}
						};
						th.start();
					}else{
						Thread th=new Thread(){
							@Override
							public void run() {
								moveX=x;
								while (moveX<hideX) {
									handler.sendEmptyMessage(2);
									isleep(10);
								}
								handler.sendEmptyMessage(3);
							}
						};
						th.start();
					}
				}
				break;
			}
		}
		// Down and move return true so the rest of the gesture keeps arriving here.
		lastx=0;
		return true;
	}
	
	int lastx=0;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					//还原动作
					relativeLayout.layout(moveX,relativeLayout.getTop(),relativeLayout.getRight(), relativeLayout.getBottom());
					// Steps 10 px left, clamped at 0 so the thread's loop ends; from 925 it takes
					// 93 steps.
					moveX=moveX-10>=0?moveX-10:0;
					break;
				case 1:
					relativeLayout.layout(0,relativeLayout.getTop(),relativeLayout.getRight(), relativeLayout.getBottom());
					// Clearing isSlide here lets the next release start a new slide.
					isHide=false;
					isSlide=false;
					break;
				case 2:
					//隐藏动作
					relativeLayout.layout(moveX,relativeLayout.getTop(),relativeLayout.getRight(), relativeLayout.getBottom());
					// Clamped at hideX so the loop moveX<hideX ends exactly there.
					moveX=moveX+10>hideX?hideX:moveX+10;
					break;
				case 3:
					relativeLayout.layout(hideX,relativeLayout.getTop(),relativeLayout.getRight(), relativeLayout.getBottom());
					isHide=true;
					isSlide=false;
				break;
			}
		}
	};
	
	private void isleep(long times){
		try {
			Thread.sleep(times);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only changes which state the next tap or drag assumes; the layout is not moved.
	 */
	public void setHide(boolean ish){
		isHide=ish;
	}

}
