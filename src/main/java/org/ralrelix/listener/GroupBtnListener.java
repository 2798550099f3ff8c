/*
 * Shared by sibling MenuBtnWidget buttons: on finger-up the touched child gets the hover icon and
 * background, every other child is reset to normal, and upTouch receives the tag bound for the
 * touched position.
 */
package org.ralrelix.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelix.albumstore2.widget.MenuBtnWidget;

/**
 * 成组控制，用于一组按钮：当前点击的按钮设为选中状态，其他按钮恢复为普通状态
 */
public abstract class GroupBtnListener implements View.OnTouchListener{
	private int normal;
	private int hover;
	private int[] ns;
	private int[] hs;
	private int index;
	private int[] tag;
	
	public GroupBtnListener(int normal,int hover){
		this.normal=normal;
		this.hover=hover;
	}
	
	public void setIconNormal(int... is){
		this.ns=is;
		this.tag=this.tag==null?new int[is.length]:this.tag;
	}
	
	public void setIconHover(int...is){
		this.hs=is;
		this.tag=this.tag==null?new int[is.length]:this.tag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every child of the parent must be a MenuBtnWidget, and ns and hs need an entry for each
		// child position.
		ViewGroup vg=(ViewGroup) v.getParent();
		if(event.getAction()==MotionEvent.ACTION_UP){
			int t=0;
			for (int i = 0; i < vg.getChildCount(); i++) {
				MenuBtnWidget widget=(MenuBtnWidget) vg.getChildAt(i);
				if(v==widget){
					widget.setIcon(hs[i]);
					widget.setBackgroundResource(hover);
					t=tag[i];
				}else{
					widget.setIcon(ns[i]);
					widget.setBackgroundResource(normal);
				}
			}
			upTouch(v,event,t);
		}
		// Returning false lets the event continue to the view's own handling.
		return false;
	}
	
	/**
	 * Tags are stored by position in call order, so call bind once per button in child order,
	 * after setIconNormal or setIconHover has allocated the array.
	 */
	public GroupBtnListener bind(int tag){
		this.tag[index]=tag;
		index++;
		return this;
	}
	
	public abstract void upTouch(View v,MotionEvent event,int tag);
	
}
