/*
 * Hooks that BaseActivity's onCreate calls in order: views, data, listeners.
 */
package org.ralrelix.activity;

public interface IBind {
	/**
	 * 绑定控件
	 */
	public void bindView();
	/**************************************
	 * 绑定方法、绘制内容可以写在这里
	 */
	public void bindData();
	/**
	 * 绑定事件监听
	 */
	public void bindListener();
}
