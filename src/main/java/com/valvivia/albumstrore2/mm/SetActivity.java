/*
 * Settings screen that shows one of three account rows (not logged in, email account or Sina
 * account) and keeps two stored switches in SetLite. For a Sina account the avatar is downloaded
 * on a worker thread into drawable. Handler message 0 then closes the progress dialog and sets the
 * icon. Clicks open other screens or log out, and onReceive updates the same rows from broadcasts.
 */
package com.valvivia.albumstrore2.mm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrelix.albumstore2.entity.Account;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.lite.SetLite;
import com.ralrelix.albumstroe2.util.zhongyin.TuijianMusicActivity;

import org.ralrelix.activity.BaseActivity;
import org.ralrelix.data.Broad;
import org.ralrelix.util.HttpUtil;

public class SetActivity extends BaseActivity {
	
	private CheckBox autoCheckBox;
	private CheckBox wifiCheckBox;
	private SetLite setlite;
	/**
	 * Broadcast types handled in onReceive. YY_LOGIN and SINA_LOGIN have the same numbers as the
	 * account types 0 and 1 tested in bindData.
	 */
	public static final int YY_LOGIN=0;
	public static final int SINA_LOGIN=1;
	public static final int LOGIN_OUT=3;
	private Button backBtn,cancleBtn;
	private RelativeLayout nonLoginLayout,yyLoginLayout,faqLayout,feedbackLayout,aboutLayout,sinaLoginLayout,taoLayout,zhongyinglayout;
	private AccountLite lite;
	private ImageView icon;
	private TextView yyText,sinaTxt;
	private ProgressDialog dialog;
	/**
	 * Written by the worker thread before it sends message 0 and read by handler afterwards. A
	 * null value selects the default head image.
	 */
	private Drawable drawable;
	private ScrollView scrollView;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_set);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	} 

	/**
	 * Picks the account row to show, then seeds both checkboxes from SetLite. It depends on lite,
	 * dialog and the views set up in bindView.
	 */
	public void bindData() {
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		// An id equal to "YYID" is treated as logged out; the stored id must not be null for this
		// call.
		if(lite.getInfo().getYoyorockid().equals("YYID")){
			// 设置未登录layout显示
			nonLoginLayout.setVisibility(View.VISIBLE);
			yyLoginLayout.setVisibility(View.GONE);
			sinaLoginLayout.setVisibility(View.GONE);
		}else{
			nonLoginLayout.setVisibility(View.GONE);
			final Account account=lite.getInfo();
			// Type 0 shows the email row and type 1 shows the Sina row and loads the avatar. Any
			// other type hides only the not-logged-in row and leaves the other two as the layout
			// set them.
			if(account.getType()==0){
				yyLoginLayout.setVisibility(View.VISIBLE);
				sinaLoginLayout.setVisibility(View.GONE);
				yyText.setText(account.getEmail());
				
			}else if(account.getType()==1){
				yyLoginLayout.setVisibility(View.GONE);
				sinaLoginLayout.setVisibility(View.VISIBLE);
				sinaTxt.setText(account.getSname());
				dialog.show();
				// The download runs off the main thread. Message 0 follows once drawable is
				// assigned, and that message dismisses the dialog shown just above.
				startThread(new Runnable() {
					
					@Override
					public void run() {
						drawable=HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/",lite.getInfo().getImgurl());
						handler.sendEmptyMessage(0);
					}
				});
			}
			
		}
		// setlite is created only here, so toggling either checkbox before bindData has run would
		// find it unset.
		setlite=new SetLite(this);
		wifiCheckBox.setChecked(setlite.getWifi());
		autoCheckBox.setChecked(setlite.getAutoLogin());
	}
	
	public void bindListener() {
		// Each checkbox writes its new state straight to SetLite, so the setting is stored as soon
		// as it changes.
		wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setlite.setWifi(isChecked);
			}
		});
		autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setlite.setAutoLogin(isChecked);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		yyLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, PersonInfoActivity.class));
			}
		});
		// The FAQ, feedback and about rows all open AboutActivity and differ only in the "id"
		// extra: 0, 1 and 2.
		faqLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SetActivity.this, AboutActivity.class);
				intent.putExtra("id", 0);
				startActivity(intent);
			}
		});
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SetActivity.this, AboutActivity.class);
				intent.putExtra("id", 1);
				startActivity(intent);
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SetActivity.this, AboutActivity.class);
				intent.putExtra("id", 2);
				startActivity(intent);
			}
		});
		
		taoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SetActivity.this, HelpActivity.class);
				intent.putExtra("isOnce", false);
				startActivity(intent);
			}
		});
		nonLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, LoginActivity.class));
			}
		});
		// Logging out clears the logged-in flag and switches to the not-logged-in row. It then
		// cancels the account through lite and sends MyAlbumActivity the LOGIN_CHANGE type with
		// -1.
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					SetLite setLite = new SetLite(SetActivity.this);
					setLite.setLogined(false);
					yyLoginLayout.setVisibility(View.GONE);
					sinaLoginLayout.setVisibility(View.GONE);
					nonLoginLayout.setVisibility(View.VISIBLE);
					lite.cancel();
					send(MyAlbumActivity.class,MyAlbumActivity.LOGIN_CHANGE,-1);
				
			}
		});
		
		//聽說中音
		
		zhongyinglayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this,TuijianMusicActivity.class));
			}
		});
	}

	@Override
	public void bindView() {
		lite = new AccountLite(this);
		scrollView=(ScrollView)findViewById(R.id.activity_set_scrollview);
		
		nonLoginLayout = (RelativeLayout) findViewById(R.id.activity_set_login_layout);
		sinaLoginLayout=(RelativeLayout) findViewById(R.id.activity_set_mail_sina_layout);
		yyLoginLayout = (RelativeLayout) findViewById(R.id.activity_set_mail_yy_layout);
		faqLayout=(RelativeLayout) findViewById(R.id.activity_set_faq_layout);
		taoLayout=(RelativeLayout) findViewById(R.id.activity_set_tao_layout);
		feedbackLayout=(RelativeLayout) findViewById(R.id.activity_set_feedback_layout);
		aboutLayout=(RelativeLayout) findViewById(R.id.activity_set_about_layout);
		icon=(ImageView) findViewById(R.id.activity_set_icon);
		sinaTxt=(TextView) findViewById(R.id.activity_set_mail_sina_txt);
	
		yyText = (TextView) findViewById(R.id.activity_set_mail_txt);
		icon = (ImageView) findViewById(R.id.activity_set_icon);
		autoCheckBox = (CheckBox) findViewById(R.id.activity_set_auto_checkbox);
		wifiCheckBox = (CheckBox) findViewById(R.id.activity_set_wifi_checkbox);
		backBtn = (Button) findViewById(R.id.activity_set_back_btn);
		cancleBtn = (Button) findViewById(R.id.activity_set_cancle_btn);
		dialog=new ProgressDialog(this);
		dialog.setMessage(getString(R.string.load_data));
		
		zhongyinglayout=(RelativeLayout)findViewById(R.id.activity_set_zhongyin_layout);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Applies account changes announced by broadcast in the same way as bindData. SINA_LOGIN
	 * repeats the avatar download behind the dialog, and any type not listed is ignored.
	 */
	@Override
	protected void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
		case YY_LOGIN:
			yyLoginLayout.setVisibility(View.VISIBLE);
			nonLoginLayout.setVisibility(View.GONE);
			sinaLoginLayout.setVisibility(View.GONE);
			yyText.setText(lite.getInfo().getEmail());			
			break;
		case SINA_LOGIN:
			yyLoginLayout.setVisibility(View.GONE);
			nonLoginLayout.setVisibility(View.GONE);
			sinaLoginLayout.setVisibility(View.VISIBLE);
			dialog.show();
			sinaTxt.setText(lite.getInfo().getSname());
			startThread(new Runnable() {
				
				@Override
				public void run() {
					drawable=HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/",lite.getInfo().getImgurl());
					handler.sendEmptyMessage(0);
				}
			});
			break;
		case LOGIN_OUT:
			yyLoginLayout.setVisibility(View.GONE);
			sinaLoginLayout.setVisibility(View.GONE);
			nonLoginLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Built during activity construction, so it uses the Looper of the thread that creates the
	 * activity and may touch views. Only message 0 is handled.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				dialog.dismiss();
				if(drawable!=null){
					icon.setBackgroundDrawable(drawable);
				}else{
					icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_head_defalt));
				}
				break;
			}
		};
		};
}
