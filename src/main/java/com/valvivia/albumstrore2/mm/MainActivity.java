/*
 * Hosts the store's main screen: onCreate initialises the CMM SDK, runs InitCMMS in the background
 * and logs the app's signing info. bindData then shows AllAlbumsPage with type 0 inside
 * parentLayout. bindListener ties four menu buttons to one GroupBtnListener with ids 0 to 3, and
 * pageId records whether the album page (0) or the search page (3) is shown. While the album page
 * is shown, ids 0 to 2 only send a GO_* code to it; otherwise they start a fresh AllAlbumsPage
 * with the matching type.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.ralrelix.albumstore2.page.AllAlbumsPage;
import com.ralrelix.albumstore2.page.SearchPage;
import com.ralrelix.albumstore2.widget.MenuBtnWidget;
import com.ralrelix.albumstroe2.util.zhongyin.GetPublicKey;
import com.ralrelix.albumstroe2.util.zhongyin.TuijianMusicActivity;

import java.util.Hashtable;

import org.ralrelix.activity.BaseActivity;
import org.ralrelix.data.Broad;
import org.ralrelix.listener.GroupBtnListener;
import org.ralrelix.util.ScreenUtil;

public class MainActivity extends BaseActivity {

	private FrameLayout parentLayout;
	private RelativeLayout sortLayout;
	private MenuBtnWidget shopBtn, newBtn, lineBtn, searchBtn;

	/**
	 * 0 while AllAlbumsPage fills parentLayout and 3 while SearchPage does; it decides whether a
	 * menu press messages the current page or starts a new one.
	 */
	private int pageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_main);

		InitCmmInterface.initSDK(this);

		// Passes this activity as params[0] for doInBackground.
		new InitCMMS().execute(this, null, null);
		String info = GetPublicKey.getSignInfo(this);
		Log.d("pubkey", "----" + info);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void bindData() {
		Bundle params = new Bundle();
		params.putInt("type", 0);
		startPage(parentLayout, AllAlbumsPage.class, params);
		pageId = 0;
		// Marks the shop button as selected to match the initial page.
		shopBtn.setIcon(R.drawable.ic_shop_1_s);
		shopBtn.setBackgroundResource(R.drawable.menu_h);
	}

	@Override
	public void bindListener() {
		GroupBtnListener listener = new GroupBtnListener(R.drawable.menu_n,
				R.drawable.menu_h) {
			@Override
			public void upTouch(View v, MotionEvent event, int id) {
				Bundle params = new Bundle();
				params.putInt("type", 0);
				switch (id) {
				case 0:
					// Example: with the album page showing, id 0 sends GO_SHOP_PAGE and returns
					// without starting a page; after the search page (pageId 3), it restarts
					// AllAlbumsPage with type 0.
					if (pageId == 0) {
						send(AllAlbumsPage.class, AllAlbumsPage.GO_SHOP_PAGE, -1);
						return;
					}
					pageId = 0;
					params.putInt("type", 0);
					startPage(parentLayout, AllAlbumsPage.class, params);
					break;
				case 1:
					// Ids 1 and 2 map to types 1 and 2, and to GO_LINE_PAGE and GO_NEW_PAGE
					// respectively.
					if (pageId == 0) {
						send(AllAlbumsPage.class, AllAlbumsPage.GO_LINE_PAGE, -1);
						return;
					}
					pageId = 0;
					params.putInt("type", 1);
					startPage(parentLayout, AllAlbumsPage.class, params);
					break;
				case 2:
					if (pageId == 0) {
						send(AllAlbumsPage.class, AllAlbumsPage.GO_NEW_PAGE, -1);
						return;
					}
					pageId = 0;
					params.putInt("type", 2);
					startPage(parentLayout, AllAlbumsPage.class, params);
					break;
				case 3:
					// Search always starts SearchPage again, even when it is already shown,
					// because only pageId 0 is checked above.
					pageId = 3;
					startPage(parentLayout, SearchPage.class);
					break;
				}
			}
		};

		listener.setIconNormal(R.drawable.ic_shop_1, R.drawable.ic_shop_3,
				R.drawable.ic_shop_2, R.drawable.ic_shop_4);
		listener.setIconHover(R.drawable.ic_shop_1_s, R.drawable.ic_shop_3_s,
				R.drawable.ic_shop_2_s, R.drawable.ic_shop_4_s);

		shopBtn.setOnTouchListener(listener.bind(0));
		newBtn.setOnTouchListener(listener.bind(1));
		lineBtn.setOnTouchListener(listener.bind(2));
		searchBtn.setOnTouchListener(listener.bind(3));
	}

	@Override
	public void bindView() {
		parentLayout = (FrameLayout) findViewById(R.id.activity_main_parent_layout);
		sortLayout = (RelativeLayout) findViewById(R.id.activity_main_sort_layout);
		shopBtn = (MenuBtnWidget) findViewById(R.id.activity_main_shop_btn);
		newBtn = (MenuBtnWidget) findViewById(R.id.activity_main_new_btn);
		lineBtn = (MenuBtnWidget) findViewById(R.id.activity_main_line_btn);
		searchBtn = (MenuBtnWidget) findViewById(R.id.activity_main_search_btn);
		// Sets topMargin and height to the screen height, placing sortLayout one full screen below
		// the top, out of view.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sortLayout.getLayoutParams();
		params.topMargin = ScreenUtil.SCREEN_HEIGHT;
		params.height = ScreenUtil.SCREEN_HEIGHT;
	}

	@Override
	protected void onReceive(Context context, Broad broad) {
		broad.getType();
	}

	/**
	 * Runs initCmmEnv off the main thread. The result is true only for a non-empty table whose
	 * "key" entry equals "0", so {key=1} or an empty table gives false.
	 */
	class InitCMMS extends AsyncTask<Context, Integer, Boolean> {
		Hashtable<String, String> hashTable = null;

		@Override
		protected Boolean doInBackground(Context... params) {
			hashTable = InitCmmInterface.initCmmEnv(params[0]);
			return hashTable.isEmpty() ? false : "0".equals(hashTable
					.get("key"));
		}
	}

}
