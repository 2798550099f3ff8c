/*
 * Base for portrait activities whose onCreate overloads set the layout and then call the IBind
 * hooks in the order bindView, bindData, bindListener. It also hosts one replaceable IPage inside
 * a given ViewGroup, destroying the old page before building the next. A broadcast channel is
 * keyed by class simple name: send addresses an activity class, and the receiver registered on
 * first resume under this class's name forwards each Broad to the overridable onReceive.
 */
package org.ralrelix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.ralrelix.data.Broad;
import org.ralrelix.util.FHandler;
import org.ralrelix.widget.IPage;

/**
 * activity基类
 */
public abstract class BaseActivity extends Activity implements IBind{
	
	protected FHandler fhandler=new FHandler();
	private boolean isRecevier;
	
	/**
	 * The title feature is requested before setContentView, where Android requires it, and the
	 * bind hooks run after it so views already exist.
	 */
	protected void onCreate(Bundle savedInstanceState,int layoutid) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(layoutid);
		bindView();
		bindData();
		bindListener();
	}
	
	/**
	 * With isfull false, neither the portrait lock nor fullscreen is applied here.
	 */
	protected void onCreate(Bundle savedInstanceState,int layoutid,boolean isfull) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(isfull){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(layoutid);
		bindView();
		bindData();
		bindListener();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// 只注册一次：暂停时仍须收到广播（如下载进度、登录变化），在onDestroy中注销
		if(isRecevier)return;
		// The action is the runtime subclass's simple name, the same string send builds, so
		// send(SomeActivity.class, ...) reaches that activity.
		IntentFilter itf=new IntentFilter(getClass().getSimpleName());
		registerReceiver(receiver, itf);
		isRecevier=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(page!=null){
			page.onDestory();
		}
		if(isRecevier){
			unregisterReceiver(receiver);
		}
	}
	
	/**********************执行线程类*************************/
	
	protected void startThread(Runnable run){
 		new Thread(run).start();
	}
	/**
	 * Nothing runs when isstart is false.
	 */
	protected void startThread(Runnable run,boolean isstart){
		if(isstart)
			new Thread(run).start();
	}
 	
	/********************widget控制*********************/
	
	private IPage page;
	/**
	 * 启动界面
	 */
	protected void startPage(ViewGroup parent,Class<? extends IPage> pagecls){
		// The old page is destroyed and the container emptied first, so only one page fills the
		// parent at a time.
		if(this.page!=null){
			this.page.onDestory();
		}
		IPage page=null;
		parent.removeAllViews();
		// pagecls needs an accessible no-argument constructor; reflection failures are rethrown
		// unchecked.
		try {
			page=pagecls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		page.setParent(parent);
		page.setContext(this);
		page.onCreate();
		this.page=page;
	}
	
	protected void startPage(ViewGroup parent,Class<? extends IPage> pagecls,Bundle bundle){
		if(this.page!=null){
			this.page.onDestory();
		}
		IPage page=null;
		parent.removeAllViews();
		try {
			page=pagecls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		page.setParent(parent);
		page.setContext(this);
		// With a null bundle, setBundle is not called at all.
		if(bundle!=null)page.setBundle(bundle);
		page.onCreate();
		this.page=page;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	

	/********************广播通知**********************/
	public void send(Class<?> cls,int type,Object obj){
		// obj must be non-null because its runtime class is recorded; the receiver reads the Broad
		// back with getSerializableExtra under the key data.
		Intent intent=new Intent(cls.getSimpleName());
		Broad data=new Broad();
		data.setClazz(obj.getClass());
		data.setType(type);
		data.setValue(obj);
		intent.putExtra("data",data);
		sendBroadcast(intent);
	}
	
	protected void onReceive(Context context,Broad broad){}
	
	private BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered through registerReceiver, this runs on the main thread and hands the
			// unpacked Broad to the activity.
			Broad data=(Broad) intent.getSerializableExtra("data");
			BaseActivity.this.onReceive(context, data);
		}
	};
	
	/********************开发辅助方法******************/
	protected void log(Object obj){
		Log.e(getClass().getSimpleName(), "msg:"+obj);
	}
	
	/**
	 * An interrupt is printed and swallowed, so the sleep can end early.
	 */
	protected void isleep(long times){
		try {
			Thread.sleep(times);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
}
