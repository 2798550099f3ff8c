/*
 * Base for custom views. The constructor calls the subclass onCreate, which is expected to call
 * setContentView to inflate the layout and run bindView, bindData and bindListener.
 */
package org.ralrelix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.ralrelix.activity.IBind;

/**
 * @Description: 自定义控件基类
 **/

public abstract class Widget implements IBind{
    protected Context context;  
	
	private Object data;
	
	private View base;

	public Widget(Context context, Object obj) {
		// data is stored before onCreate so the subclass can read it there.
		data = obj;
		onCreate(context);
	}
	public Widget(Context context) {
		onCreate(context);
	}
	
	protected void setContentView(Context context,int layoutID) {
		this.context=context;
		base = LayoutInflater.from(context).inflate(layoutID, null);
		this.bindView();
		this.bindData();
		this.bindListener();
	}

	public <E> E getData(Class<E> clazz) {
		// Unchecked cast, so a wrong type fails at the caller's assignment.
		return (E) data;
	}

	protected View findViewById(int id) {
		return base.findViewById(id);
	}

	protected abstract void onCreate(Context context);

	public View getBase() {
		return base;
	}

}
