/*
 * Drives a sign-in screen with three panels: a start panel, an email login form, and a
 * registration form with a terms checkbox and a terms WebView. It switches between them by showing
 * and hiding layouts. Email login and registration call WebService inside startThread runnables,
 * store the returned account through AccountLite, mark the login in SetLite and notify SetActivity
 * and MyAlbumActivity with send. Weibo sign-in goes through SsoHandler, AuthDialogListener and two
 * chained SinaService callbacks, ending in loginThird. Each successful path posts message 0 to the
 * handler, which notifies the page named by the "page" extra, caches the user's albums and
 * finishes.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.lite.SetLite;
import com.ralrelix.albumstore2.page.AlbumContentPage;
import com.ralrelix.albumstore2.page.AlbumMvPage;
import com.ralrelix.albumstore2.service.AccessTokenKeeper;
import com.ralrelix.albumstore2.service.SinaService;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ETWidget;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralrelix.activity.BaseActivity;
import org.ralrelix.net.WebException;
import org.ralrelix.util.Util;

public class LoginActivity extends BaseActivity {

	/**
	 * layout1 is the start panel, layout2 the login form and layout3 the registration form; the
	 * click listeners show one of them and hide the others.
	 */
	private LinearLayout layout1, layout2, layout3;
	private FrameLayout titleLayout;
	private Button login1Btn, login2Btn, registerBtn, findBtn, sinaBtn,
			backBtn, regBtn;
	private ImageView logoImg, cbxImg;
	private FrameLayout cbxLayout;
	private ETWidget usernameText, passwordText, regUnameText, regPwdText,
			regCfmText;
	private TextView titleText, agreeText;
	private WebView webview;

	private WebService service;
	private AccountLite lite;
	private SinaService sinaService;
	private SetLite setLite;

	/**
	 * The handler is created during activity construction, so messages posted from the startThread
	 * runnables are handled on the main thread, where finish() and the page notifications run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The "page" extra picks the target: 1 sends code 3 to AlbumContentPage, while 2 and 3
			// send codes 0 and 1 to AlbumMvPage. Any other value, including the default 0,
			// notifies no page; the album id travels as the third argument.
			case 0:
				int page = getIntent().getIntExtra("page", 0);
				int albumid = getIntent().getIntExtra("albumid", 0);
				if (page == 1) {
					send(AlbumContentPage.class, 3, albumid);
				}
				if (page == 2) {
					send(AlbumMvPage.class, 0, albumid);
				}
				if (page == 3) {
					send(AlbumMvPage.class, 1, albumid);
				}
				// logMyAlbums only starts its own runnable, so finish() is not held up by the
				// album download.
				logMyAlbums();
				finish();
				break;
			}
		}
	};

	private Weibo mWeibo;
	private Oauth2AccessToken accessToken;
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_login);
	}

	@Override
	public void bindData() {
		// The title bar stays hidden on the start panel and appears only when a form panel is
		// shown.
		titleLayout.setVisibility(View.INVISIBLE);
		service = new WebService();
		sinaService = new SinaService();
		lite = new AccountLite(this);
		// The terms page address comes from the register.url system property, falling back to the
		// built-in default when that property is unset.
		webview.loadUrl(System.getProperty("register.url", "http://203.0.113.10:8181/albummarket/register.jsp"));
	}

	@Override
	public void bindListener() {
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout1.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				logoImg.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				titleText.setText("注册");
				regUnameText.requestFocus();
				// Waits 300 ms after the panel switch before toggling the keyboard for the freshly
				// focused field; toggleSoftInput shows the keyboard when it is hidden.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager m = (InputMethodManager) regUnameText
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						timer.cancel(); // 只执行一次，结束计时器线程
					}
				}, 300);
			}
		});

		login1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				logoImg.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				usernameText.requestFocus();
				titleText.setText("登录");

				// Same 300 ms delayed keyboard toggle as the registration panel, here for the
				// username field.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager m = (InputMethodManager) usernameText
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						timer.cancel(); // 只执行一次，结束计时器线程
					}
				}, 300);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleLayout.setVisibility(View.INVISIBLE);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				logoImg.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				// Hides the keyboard against every input field's window, since any of the five
				// could hold focus when the user backs out.
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
				m.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
				m.hideSoftInputFromWindow(regCfmText.getWindowToken(), 0);
				m.hideSoftInputFromWindow(regPwdText.getWindowToken(), 0);
				m.hideSoftInputFromWindow(regUnameText.getWindowToken(), 0);
			}
		});

		login2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network login runs inside the startThread runnable; results reach the UI only
				// through send, the toast helper and handler message 0.
				startThread(new Runnable() {
					@Override
					public void run() {
						String email = usernameText.getText();
						String password = passwordText.getText();
						try {
							JSONObject obj = Util.getJsonObject(
									service.login(email, password), 0);
							// Account type 0 marks an email account; the typed password is stored
							// alongside the fields the server returns.
							lite.addAccount(
									Util.getJsonString(obj, "yoyorockid"),
									Util.getJsonString(obj, "name"),
									Util.getJsonString(obj, "imgurl"), 0,
									Util.getJsonString(obj, "email"), password);
							setLite.setLogined(true);
							send(SetActivity.class, SetActivity.YY_LOGIN, -1);
							send(MyAlbumActivity.class, MyAlbumActivity.LOGIN_CHANGE, -1);
							handler.sendEmptyMessage(0);
						} catch (WebException e) {
							// Only a WebException of type 2 produces a toast with the server's
							// message.
							switch (e.getType()) {
							case 2:
								fhandler.toast(LoginActivity.this, e.getMsg(), 2000);
								break;
							}
						}
					}
				});
			}
		});

		sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取新浪微博授权
				mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
						"http://www.albumstore.example");
				// The SsoHandler is kept in a field because onActivityResult must hand the SSO
				// result back to it.
				mSsoHandler = new SsoHandler(LoginActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
		});

		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = regUnameText.getText();
				final String password = regPwdText.getText();
				String confirm = regCfmText.getText();
				// Accepts any name containing both "@" and "." in any order, so "a.b@c" passes and
				// "a@b" is rejected.
				if (username.indexOf("@") == -1 || username.indexOf(".") == -1) {
					fhandler.toast(LoginActivity.this, "用户名不是邮箱", 2000);
				} else if (!password.equals(confirm)) {
					fhandler.toast(LoginActivity.this, "确认密码不正确", 2000);
				} else if (cbxImg.getVisibility() == View.GONE) {
					fhandler.toast(LoginActivity.this, "未同意条款", 2000);
				} else {
					startThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject obj = Util.getJsonObject(service
										.register(username, password), 0);
								// Only the id is taken from the server reply, so name and image
								// are stored empty, with the registration email and password.
								lite.addAccount(
										Util.getJsonString(obj, "yoyorockid"),
										"", "", 0, username, password);
								setLite.setLogined(true);
								send(SetActivity.class, SetActivity.YY_LOGIN, -1);
								send(MyAlbumActivity.class, MyAlbumActivity.LOGIN_CHANGE, -1);
								handler.sendEmptyMessage(0);
							} catch (WebException e) {
								e.printStackTrace();
								fhandler.toast(LoginActivity.this, e.getMsg(), 2000);
							}
						}
					});
				}
			}
		});

		cbxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling cbxImg's visibility is the whole checkbox; regBtn reads this same
				// visibility as the agreement flag.
				if (cbxImg.getVisibility() == View.VISIBLE) {
					cbxImg.setVisibility(View.GONE);
				} else {
					cbxImg.setVisibility(View.VISIBLE);
				}
			}
		});

		findBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		agreeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows or hides the terms WebView and swaps the label text to match the current
				// state.
				if (webview.getVisibility() == View.VISIBLE) {
					webview.setVisibility(View.GONE);
					agreeText.setText("同意并阅读条款");
				} else {
					webview.setVisibility(View.VISIBLE);
					agreeText.setText("阅读完条款");
				}
			}
		});

		// 记录触摸动作序列，按下、移动、抬起后隐藏条款页面
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action codes are appended as digits (ACTION_DOWN 0, ACTION_UP 1, ACTION_MOVE 2),
				// so "021" means one down, exactly one move, then up. A drag with several moves
				// builds "0221" and leaves the page shown, and seq resets on every up.
				seq += event.getAction();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (seq.equals("021") == true) {
						webview.setVisibility(View.GONE);
					}
					seq = "";
				}
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// handles taps itself.
				return false;
			}
		});
	}

	/**
	 * Holds the action digits seen since the last ACTION_UP; only the WebView touch listener reads
	 * or writes it.
	 */
	private String seq = "";

	@Override
	public void bindView() {
		layout1 = (LinearLayout) findViewById(R.id.activity_login_layout_1);
		layout2 = (LinearLayout) findViewById(R.id.activity_login_layout_2);
		layout3 = (LinearLayout) findViewById(R.id.activity_login_layout_3);
		titleLayout = (FrameLayout) findViewById(R.id.activity_login_title_layout);
		login1Btn = (Button) findViewById(R.id.activity_login_login_btn);
		login2Btn = (Button) findViewById(R.id.activity_login_login2_btn);
		registerBtn = (Button) findViewById(R.id.activity_login_register_btn);
		findBtn = (Button) findViewById(R.id.activity_login_find_btn);
		sinaBtn = (Button) findViewById(R.id.activity_login_sina_btn);
		backBtn = (Button) findViewById(R.id.activity_login_back_btn);
		logoImg = (ImageView) findViewById(R.id.activity_login_logo_img);
		usernameText = (ETWidget) findViewById(R.id.activity_login_username_text);
		passwordText = (ETWidget) findViewById(R.id.activity_login_password_text);
		titleText = (TextView) findViewById(R.id.activity_login_title_text);
		regUnameText = (ETWidget) findViewById(R.id.activity_register_username_text);
		regPwdText = (ETWidget) findViewById(R.id.activity_register_password_text);
		regCfmText = (ETWidget) findViewById(R.id.activity_register_confirm_text);
		regBtn = (Button) findViewById(R.id.activity_register_btn);
		cbxLayout = (FrameLayout) findViewById(R.id.activity_register_agree_layout);
		cbxImg = (ImageView) findViewById(R.id.activity_register_agree_img);
		agreeText = (TextView) findViewById(R.id.activity_register_agree_text);
		webview = (WebView) findViewById(R.id.activity_register_webview);
		// setLite is created here and lite in bindData; every login path writes to both, so they
		// must exist before any listener fires.
		setLite = new SetLite(this);
	}

	private void logMyAlbums() {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fetches up to 1000 albums from offset 0 for the current account and copies
					// each one into local storage.
					String yoyorockid = lite.getInfo().getYoyorockid();
					JSONArray array = service.queryMyAlbums(0, 1000, yoyorockid);
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = Util.getJsonObject(array, i);
						// Every field is read with a throwing getter, so one missing field raises
						// JSONException and stops the loop; albums already added stay stored.
						int albumid = json.getInt("albumid");
						String artistname = json.getString("artistname");
						String s_image_url = json.getString("s_image_url");
						String albumname = json.getString("albumname");
						String aintroduction = json.getString("aintroduction");
						int mvnum = json.getInt("mvnum");
						String artisttypename = json.getString("artisttypename");
						int musicnum = json.getInt("musicnum");
						int portraitnum = json.getInt("portraitnum");
						int artistid = json.getInt("artistid");
						String m_image_url = json.getString("m_image_url");
						String bintroduction = json.getString("bintroduction");
						String release_time = json.getString("release_time");
						lite.addMyAlbum(yoyorockid, albumid, artistname,
								s_image_url, albumname, aintroduction, mvnum,
								artisttypename, musicnum, portraitnum,
								artistid, m_image_url, bintroduction,
								release_time);
					}
				} catch (WebException e) {
					// Web errors are swallowed, leaving the local album list as it was when the
					// failure happened.
					switch (e.getType()) {
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loginThird(final String uid, final String sname,
			final String img) {
		try {
			// The screen name is URL-encoded twice, so a space becomes "+" and then "%2B".
			// Platform type 1 goes to the server and to addAccount, setting Weibo accounts apart
			// from email ones (type 0).
			JSONObject obj = Util.getJsonObject(service.loginThird(uid, 1,
					URLEncoder.encode(URLEncoder.encode(sname, "utf-8"),
							"utf-8"), img), 0);
			lite.addAccount(Util.getJsonString(obj, "yoyorockid"), sname, img,
					1, "", "");
			// 登录状态须先于通知写入：设置页、我的专辑和 logMyAlbums 都经 getInfo() 读取当前账号
			setLite.setLogined(true);
			sinaService.close();
			// Message 0 is only queued, so the two send calls below still run before the handler
			// finishes the activity.
			handler.sendEmptyMessage(0);
			send(SetActivity.class, SetActivity.SINA_LOGIN, -1);
			send(MyAlbumActivity.class, MyAlbumActivity.LOGIN_CHANGE, -1);
		} catch (Exception e) {
			e.printStackTrace();
			fhandler.toast(LoginActivity.this, "新浪微博登录失败", 2000);
		}
	}

	/**
	 * 当 SSO 授权 Activity 退出时，该函数被调用。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler stays null until the Weibo button is pressed; before that, results go only
		// to the base class.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the outcome of the Weibo authorisation started from sinaBtn; only onComplete
	 * continues the sign-in, while the other callbacks just log or do nothing.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			log("expires_in: " + expires_in);
			// An invalid or expired token ends the flow after the log line, with no message to the
			// user.
			if (accessToken.isSessionValid()) {
				Date date = new Date(accessToken.getExpiresTime());
				log("认证成功: \r\nexpires_in: "
						+ expires_in + "\r\n有效期：" + date);
				AccessTokenKeeper.keepAccessToken(LoginActivity.this,
						accessToken);

				// Both listeners are added before getUid starts the requests. The first parses a
				// "uid" field and calls show for that user; the second reads id, screen_name and
				// profile_image_url and signs in with them.
				sinaService.addCallBack(new SinaService.SinaListener() {
					@Override
					public void onCallBack(String back) {
						String uid = Util
								.getJsonString(Util.getJsonObject(back), "uid");
						// Long.valueOf throws NumberFormatException when the response carries no
						// numeric uid.
						sinaService.show(accessToken, Long.valueOf(uid));
					}
				});

				sinaService.addCallBack(new SinaService.SinaListener() {
					@Override
					public void onCallBack(String back) {
						JSONObject obj = Util.getJsonObject(back);
						String uid = Util.getJsonString(obj, "id");
						String sname = Util.getJsonString(obj, "screen_name");
						String img = Util.getJsonString(obj,
								"profile_image_url");
						loginThird(uid, sname, img);
					}
				});
				sinaService.getUid(accessToken);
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

		}
	}
}
