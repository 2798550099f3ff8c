/*
 * Album screen shell. It reads the album Bundle from the intent, shows the album name, starts MM
 * billing and puts AlbumContentPage in the frame, and the menu buttons swap other pages into the
 * same frame with the same Bundle. The content page calls back into setPlayed and order. order
 * fetches the pay code on a worker thread and hands it to the billing SDK. Const.MM_BUYING is a
 * static flag that blocks a second order until it is cleared; in this code it is cleared only when
 * the pay code request fails.
 */
package com.valvivia.albumstrore2.mm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrelix.albumstore2.mm.inap.IAPHandler;
import com.ralrelix.albumstore2.mm.inap.IAPListener;
import com.ralrelix.albumstore2.page.AlbumContentPage;
import com.ralrelix.albumstore2.page.AlbumMorePage;
import com.ralrelix.albumstore2.page.AlbumMsgPage;
import com.ralrelix.albumstore2.page.AlbumMvPage;
import com.ralrelix.albumstore2.page.AlbumSnsPage;
import com.ralrelix.albumstore2.service.PlayKeeper;
import com.ralrelix.albumstore2.service.WebService;

import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.ralrelix.activity.BaseActivity;
import org.ralrelix.net.WebException;
import org.ralrelix.util.Util;
import org.ralrelix.widget.IPage;

/**
 * 专辑界面：标题栏、专辑内容页与菜单（动态、MV写真、新浪、更多专辑）
 * intent参数：album(专辑信息Bundle)，etrance(0 商店，1 书架)
 */
public class AlbumActivity extends BaseActivity {

	private FrameLayout parentLayout;
	private View contentLayout;
	private Button backBtn, playingBtn, newsBtn, mvBtn, snsBtn, moreBtn;
	private TextView titleText;
	private Bundle album;
	private boolean isPlayed;
	private ProgressDialog progressDialog;
	private Purchase purchase;
	private IAPListener iapListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_album);
	}

	@Override
	public void bindView() {
		parentLayout = (FrameLayout) findViewById(R.id.activity_album_parent_layout);
		backBtn = (Button) findViewById(R.id.activity_album_back_btn);
		playingBtn = (Button) findViewById(R.id.activity_album_playing_btn);
		titleText = (TextView) findViewById(R.id.activity_album_title_text);
		contentLayout = findViewById(R.id.activity_album_content_layout);
		newsBtn = (Button) findViewById(R.id.activity_album_news_btn);
		mvBtn = (Button) findViewById(R.id.activity_album_mv_btn);
		snsBtn = (Button) findViewById(R.id.activity_album_sns_btn);
		moreBtn = (Button) findViewById(R.id.activity_album_all_album_btn);
	}

	@Override
	public void bindData() {
		// This one Bundle object is handed to every page started from this screen.
		album = getIntent().getBundleExtra("album");
		titleText.setText(album.getString("albumname"));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.load_data));
		// The handler is created on the UI thread, so its messages run on the main looper.
		iapListener = new IAPListener(this, new IAPHandler());
		purchase = Purchase.getInstance();
		// Billing is set up before the first page starts, so order can be called from it.
		purchase.init(this, iapListener);
		startPage(parentLayout, AlbumContentPage.class, album);
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the player if the content page saw a playing album or a previous play was
				// saved; otherwise it shows a toast.
				if (isPlayed || PlayKeeper.readIsLastPlay(AlbumActivity.this)) {
					startActivity(new Intent(AlbumActivity.this, PlayingActivity.class));
				} else {
					fhandler.toast(AlbumActivity.this, "当前无专辑播放", 2000);
				}
			}
		});
		contentLayout.setOnClickListener(pageClick(AlbumContentPage.class));
		newsBtn.setOnClickListener(pageClick(AlbumMsgPage.class));
		mvBtn.setOnClickListener(pageClick(AlbumMvPage.class));
		snsBtn.setOnClickListener(pageClick(AlbumSnsPage.class));
		moreBtn.setOnClickListener(pageClick(AlbumMorePage.class));
	}

	private View.OnClickListener pageClick(final Class<? extends IPage> page) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(parentLayout, page, album);
			}
		};
	}

	/** 内容页收到播放状态后调用，此后“正在播放”可进入播放界面 */
	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	/** MM计费购买当前专辑 */
	public void order() {
		// Static flag, so it is shared by all code reading Const; while it is set, further calls
		// return at once.
		if (Const.MM_BUYING) {
			return;
		}
		Const.MM_BUYING = true;
		progressDialog.show();
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray array = new WebService().getMMPayCode(album.getInt("albumid"));
					// Uses the paycode of the first row in the server reply.
					String paycode = Util.getJsonString(Util.getJsonObject(array, 0), "paycode");
					// The outcome is reported to iapListener rather than returned here.
					purchase.order(AlbumActivity.this, paycode, iapListener);
				} catch (WebException e) {
					// On failure the flag and dialog are reset so the user can order again.
					Const.MM_BUYING = false;
					dismissProgressDialog();
					fhandler.toast(AlbumActivity.this, e.getMsg(), 2000);
				}
			}
		});
	}

	public void dismissProgressDialog() {
		// Called from the order worker thread, so the dismissal goes through fhandler.
		fhandler.setProgressDialogDismiss(progressDialog);
	}
}
