/*
 * Base for pages that live inside a parent ViewGroup of an Activity. setContentView inflates a
 * layout into the parent and then runs the IBind steps bindView, bindData and bindListener in that
 * order. startPage swaps the single child page this page hosts. Pages talk through broadcasts
 * whose action is a class's simple name: onCreate registers the receiver under this class's name,
 * send targets another class's name, and each received Broad reaches onReceive. Parent and context
 * must be set before onCreate or setContentView.
 */
package org.ralrelix.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.ralrelix.activity.IBind;
import org.ralrelix.data.Broad;
import org.ralrelix.util.FHandler;

public abstract class Page implements IPage, IBind {
	private View base; // 容器的根组件
	protected ViewGroup parent;
	protected Context context;
	protected Bundle data;
	/**
	 * Child page last started by startPage; it is destroyed before the next one replaces it.
	 */
	private IPage page;
	protected FHandler fhandler = new FHandler();

	public Page() {
	}

	public Page(ViewGroup parent) {
		this.parent = parent;
	}

	@Override
	public void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	@Override
	public ViewGroup getParent() {
		return parent;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void setContentView(int layoutResID) {
		// context must be an Activity. Its inflater builds the view unattached, and the view is
		// then added to fill the parent.
		base = ((Activity) context).getLayoutInflater().inflate(layoutResID,
				null);
		parent.addView(base, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// 初始化步骤化
		this.bindView();
		bindData();
		this.bindListener();

	}

	/**
	 * 只在本页面的根组件中查找控件
	 */
	@Override
	public View findViewById(int id) {
		return base.findViewById(id);
	}

	protected void startPage(ViewGroup parent, Class<? extends IPage> clazz) {
		if (page != null)
			page.onDestory(); // 视图销毁
		IPage op = null;
		try {
			// Needs an accessible no-argument constructor; any failure is rethrown unchecked.
			op = clazz.newInstance();
		} catch (Exception e) {

			throw new RuntimeException(e);
		}
		parent.removeAllViews();
		op.setParent(parent);
		op.setContext(context);
		op.onCreate();
		page = op;
	}

	protected void startPage(ViewGroup parent, Class<? extends IPage> clazz,
			Bundle data) {
		if (page != null)
			page.onDestory(); // 视图销毁
		IPage op = null;
		try {
			op = clazz.newInstance();
		} catch (Exception e) {

			throw new RuntimeException(e);
		}
		// The bundle is set before onCreate so the new page can read data there.
		op.setBundle(data);
		parent.removeAllViews();
		op.setParent(parent);
		op.setContext(context);
		op.onCreate();
		page = op;
	}

	/**
	 * 接收广播的广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Broad broad = (Broad) intent.getSerializableExtra("data");
			Page.this.onReceive(context, broad);
		}
	};

	@Override
	public void setBundle(Bundle bundle) {
		this.data = bundle;
	}

	@Override
	public void onCreate() {

		IntentFilter filter = new IntentFilter(getClass().getSimpleName()); // 以本类的类名注册
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestory() {
		parent.removeAllViews();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// call must follow exactly one onCreate.
		context.unregisterReceiver(receiver); // 注销onCreate中注册的接收器
	}

	public void onDestory(boolean shotReceive) {
		parent.removeAllViews();
		// With false, the receiver stays registered.
		if (shotReceive)
			context.unregisterReceiver(receiver);
	}

	/**
	 * 子类覆写，处理接收广播
	 * 
	 * @param context
	 * @param broad
	 */
	protected void onReceive(Context context, Broad broad) {
	}

	protected void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
	}

	protected void log(Object msg) {
		Log.e(getClass().getSimpleName(), "msg:" + msg);
	}

	protected void send(Class<?> clazz, int type, Object value) {
		// 以目标类的类名发送广播，由该类接收处理
		Intent it = new Intent(clazz.getSimpleName());
		Broad br = new Broad();
		// value.getClass() requires a non-null value.
		br.setClazz(value.getClass());
		br.setType(type);
		br.setValue(value);
		it.putExtra("data", br);
		context.sendBroadcast(it);
	}

	/**
	 * @param time
	 *            单位毫秒
	 * @Description: 线程休眠
	 */
	protected void isleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
