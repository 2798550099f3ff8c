/*
 * Lets the user post a prefilled message about an album to Sina Weibo. The text is built from the
 * album and artist extras, and the keyboard is forced open shortly after. Sending uses a stored
 * access token if there is one; otherwise single sign-on runs, and AuthDialogListener saves a
 * valid token and then shares. After a successful post, handler hides the keyboard, shows a toast
 * and closes the screen.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrelix.albumstore2.service.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.ralrelix.activity.BaseActivity;

public class ShareActivity extends BaseActivity{
	private Button backBtn,sendBtn;
	private EditText editText;
	private String albumname,artistname;
	private Weibo weibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_share);
	}
	
	@Override
	public void bindData() {
		weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.app.example");
		albumname=getIntent().getStringExtra("albumname");
		artistname=getIntent().getStringExtra("artistname");		
		// A missing extra turns into the text "null" through string concatenation.
		editText.setText("我正在用淘唱片听 "+artistname+" 的《"+albumname+"》");
		// Forces the soft keyboard open 300 ms later, from the Timer's thread, then ends that thread.
		final Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm=(InputMethodManager) 
				editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); 
				timer.cancel();
			}
		}, 300);
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stored token is used at once. Without one, authorization starts, and posting
				// happens only later from AuthDialogListener.onComplete.
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ShareActivity.this);
				if(accessToken!=null){
					share(accessToken);
				}else{
					weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.app.example");
			        mSsoHandler = new SsoHandler(ShareActivity.this, weibo);
			        mSsoHandler.authorize(new AuthDialogListener());
				}
			}
		});
		
	}

	@Override
	public void bindView() {
		backBtn=(Button)findViewById(R.id.activity_share_back_btn);
		sendBtn=(Button)findViewById(R.id.activity_share_send_btn);
		editText=(EditText)findViewById(R.id.activity_share_edit_text);
	}
	private SsoHandler mSsoHandler;
	
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(ShareActivity.this, accessToken);
				share(accessToken);
			}
		}

		@Override
		public void onCancel() {
			log("cancel");
			
		}

		@Override
		public void onError(WeiboDialogError e) {
			log("error");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			log(e);
			Toast.makeText(ShareActivity.this, "授权失败，未能分享", 2000).show();
		}

	}
	
	/**
	 * Posts the edit box text as a new status with latitude and longitude "0.0". Either failure
	 * callback closes the screen directly, while success goes through handler.
	 */
	private void share(Oauth2AccessToken accessToken){
		
		
		StatusesAPI api = new StatusesAPI(accessToken);//实例化StatusesAPI
		api.update(editText.getText().toString(), "0.0", "0.0", new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				
				log(e);
				ShareActivity.this.finish();
			}
			
			@Override
			public void onError(WeiboException e) {
				log(e);
				ShareActivity.this.finish();
			}
			
			@Override
			public void onComplete(String json) {
				log(json);
				handler.sendEmptyMessage(0);
			}
		});
		}
	
	/**
	 * Runs on the thread that created the activity. It hides the keyboard from editText's window,
	 * shows a success toast and closes the screen.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			InputMethodManager imm=(InputMethodManager) 
			getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
			Toast.makeText(ShareActivity.this,"分享成功",2000).show();
			finish();
		};
		
	};

}
