/*
 * Sets up shared state once at start-up, then replaces itself with the next screen. bindData
 * stores the display size in ScreenUtil, runs the AccountLite and SetLite init calls and creates
 * the cache and album folders. It then asks AccountLite.once() whether this is the first start;
 * that answer picks HelpActivity with isOnce set, or MyAlbumActivity.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.lite.SetLite;

import org.ralrelix.activity.BaseActivity;
import org.ralrelix.util.LocalUtil;
import org.ralrelix.util.ScreenUtil;

/**
 * 启动界面：建表、初始化设置与屏幕尺寸，首次启动显示帮助，否则进入我的专辑
 */
public class LaunchActivity extends BaseActivity {

	private TextView loadText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_lanuch);
	}

	@Override
	public void bindView() {
		loadText = (TextView) findViewById(R.id.activity_launch_load_txt);
	}

	@Override
	public void bindData() {
		loadText.setText(R.string.load_data);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Other code reads these statics, so they are set before any following screen is started.
		ScreenUtil.SCREEN_WIDTH = dm.widthPixels;
		ScreenUtil.SCREEN_HEIGHT = dm.heightPixels;
		AccountLite lite = new AccountLite(this);
		lite.init();
		new SetLite(this).init();
		LocalUtil.createFolder("/sdcard/AlbumStore2/cache/json/");
		LocalUtil.createFolder("/sdcard/AlbumStore2/cache/pic/");
		LocalUtil.createFolder("/sdcard/AlbumStore2/cache/music/");
		LocalUtil.createFolder("/sdcard/AlbumStore2/album/");
		final boolean isOnce = lite.once();
		fhandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				if (isOnce) {
					intent = new Intent(LaunchActivity.this, HelpActivity.class);
					intent.putExtra("isOnce", true);
				} else {
					intent = new Intent(LaunchActivity.this, MyAlbumActivity.class);
				}
				startActivity(intent);
				// finish takes the launch screen off the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		});
	}

	@Override
	public void bindListener() {
	}
}
