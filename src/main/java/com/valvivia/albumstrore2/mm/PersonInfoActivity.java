/*
 * Shows and edits the signed-in user's profile, keeping a local copy through AccountLite and
 * syncing it with WebService. bindData relies on the lite, webService and account fields that
 * bindView sets. It fetches the profile and stores it locally; if the network fails, it keeps the
 * stored record or builds one from the account. It then posts message 0 so the handler fills the
 * views from that local record. The back button checks the phone and runs handleUpdata, which
 * uploads the edits, saves them locally, and posts 1 to close or 2 to offer retry. The sex field
 * is shared by the checkbox listeners, the handler and the upload.
 */
package com.valvivia.albumstrore2.mm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelix.albumstore2.entity.Account;
import com.ralrelix.albumstore2.entity.PersonInfo;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.lite.SetLite;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ETWidget;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.activity.BaseActivity;
import org.ralrelix.net.WebException;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.Util;

/**
 * 个人资料类
 */
public class PersonInfoActivity extends BaseActivity {
	private ImageView icon;	//头像
	private TextView emailTxt;	//邮箱
	private ETWidget nicknameEtwEtWidget;	//昵称
	private CheckBox maleCheckBox;	//男
	private CheckBox femaleCheckBox;	//女
	private TextView birthTxt;	//出生日期
	private RelativeLayout dpLayout;	//日期布局
	private DatePicker datePicker;	//datepicker
	private Button dpBtn;	//确定日期
	private ETWidget addEtwEtWidget;	//地址
	private ETWidget phoneEtwEtWidget;	//手机号码
	private Button backBtn;	//返回按钮
	private Button cancellationBtn;	//注销按钮
	private AccountLite lite;	//数据库操作及缓冲工具对象
	private WebService webService;	//与服务器交互的工具对象
	private Account account;	//用户信息数据对象
	private Drawable drawable;	//用户头像
	private ProgressDialog waitDialog;	//提示框
	/**
	 * Set by handler case 0 from the stored record and by checkbox clicks; handleUpdata sends and
	 * stores it as is.
	 */
	private int sex;	//男女（1 男，2 女）
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_person_info);
	}

	@Override
	public void bindView() {
		icon = (ImageView)findViewById(R.id.activity_person_info_icon);
		emailTxt = (TextView)findViewById(R.id.activity_person_info_email_txt);
		nicknameEtwEtWidget = (ETWidget)findViewById(R.id.activity_person_info_name_etwidget);
		phoneEtwEtWidget = (ETWidget)findViewById(R.id.activity_person_info_phone_etwidget);
		addEtwEtWidget = (ETWidget)findViewById(R.id.activity_person_info_add_etwidget);
		birthTxt = (TextView)findViewById(R.id.activity_person_info_birth_txt);
		dpLayout = (RelativeLayout)findViewById(R.id.activity_person_info_dp_layout);
		datePicker = (DatePicker)findViewById(R.id.activity_person_info_dp);
		backBtn = (Button)findViewById(R.id.activity_person_info_back_btn);
		dpBtn = (Button)findViewById(R.id.activity_person_info_dp_btn);
		cancellationBtn = (Button)findViewById(R.id.activity_person_info_cancel_btn);
		maleCheckBox = (CheckBox)findViewById(R.id.activity_person_info_male_checkbox);
		femaleCheckBox = (CheckBox)findViewById(R.id.activity_person_info_female_checkbox);
		
		waitDialog = new ProgressDialog(this);
		lite = new AccountLite(this);
		webService = new WebService();
		
		account = lite.getInfo();
	}

	@Override
	public void bindData() {
		waitDialog.setMessage(getString(R.string.load_data));
		waitDialog.show();
		startThread(new Runnable(){
			@Override
			public void run() {
				try {
					// The profile is the first element of the returned array, looked up by the
					// account's id.
					JSONArray array = webService.getPersonInfo(account.getYoyorockid());
					
					JSONObject obj = Util.getJsonObject(array, 0);
					String birthday = Util.getJsonString(obj, "birth");
					int year = 0, month = 0, day = 0;
					
					// The birth value is split as year-month-day, so "1990-5-3" gives 1990, 5, 3;
					// an empty or absent value leaves 0, 0, 0, which the handler shows as a blank
					// date.
					if (birthday != null && birthday.length() > 0) {
						String[] dateArrays =  birthday.split("-");
						year = Integer.parseInt(dateArrays[0]);
						month = Integer.parseInt(dateArrays[1]);
						day = Integer.parseInt(dateArrays[2]);
					}
					// The handler reads the stored record back rather than this JSON, so the local
					// store is the single source for the display.
					lite.addPersonInfo(Util.getJsonString(obj, "yoyorockid"), Util.getJsonString(obj, "name"), 
							Util.getJsonString(obj, "email"), Util.getJsonString(obj, "phone_no"),
							Util.getJsonString(obj, "address"),account.getImgurl(),
							year, month, day, Util.getJsonInt(obj, "sex"));
					// The avatar is loaded from the cache folder only for type 1 accounts;
					// otherwise drawable stays null and the handler shows the default head image.
					if (account.getType() == 1) {
						drawable = HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/",account.getImgurl());
					}
					handler.sendEmptyMessage(0);
				} catch (WebException e) {
					// Offline path: an existing local record is kept untouched, and only when none
					// exists is one built from the account, with blank phone and address, no
					// birthday and sex 1.
					fhandler.toast(PersonInfoActivity.this,getString(R.string.net_error), 2000);
					
					if (lite.getPersonInfo(account.getYoyorockid()) == null) {
						lite.addPersonInfo(account.getYoyorockid(), account.getSname(), 
								account.getEmail(), "", "",account.getImgurl(),
								0, 0, 0, 1);
					}
					if (account.getType() == 1) {
						drawable = HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/",account.getImgurl());
					}
					// Both paths end by posting 0, which is what dismisses the loading dialog.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public void bindListener() {
		maleCheckBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The two checkboxes act as a radio pair: a click sets sex, checks the clicked box
				// even if the click had unchecked it, and clears the other.
				sex = 1;
				maleCheckBox.setChecked(true);
				femaleCheckBox.setChecked(false);
			}
		});
		femaleCheckBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sex = 2;
				maleCheckBox.setChecked(false);
				femaleCheckBox.setChecked(true);
			}
		});
		
		birthTxt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only reveals the picker; the text changes when dpBtn is pressed.
				dpLayout.setVisibility(View.VISIBLE);
			}
		});
		dpBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// DatePicker 的月份从 0 开始
				birthTxt.setText(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + 
						"-" + datePicker.getDayOfMonth());
				dpLayout.setVisibility(View.GONE);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back button also saves: a phone that fails checkPhone keeps the user on
				// screen with a toast, and nothing is uploaded.
				if(!PersonInfoActivity.this.checkPhone(phoneEtwEtWidget.getText())){
					fhandler.toast(PersonInfoActivity.this, PersonInfoActivity.this.getString(R.string.phone_error), 2000);
				}else{
					waitDialog.setMessage(getString(R.string.updataing));
					waitDialog.show();
					handleUpdata();
				}
				
			}
		});
		cancellationBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Logging out clears the stored account, closes this screen, tells SetActivity and
				// MyAlbumActivity, and records the logged-out state.
				lite.cancel();
				PersonInfoActivity.this.finish();
				
				/**
				 * 通知sctivity，用户退出登录
				 */
				PersonInfoActivity.this.send(SetActivity.class, SetActivity.LOGIN_OUT, -1);
				

				/**
				 * 记录用户退出登录
				 */
				new SetLite(PersonInfoActivity.this).setLogined(false);
				

				/**
				 * 通知myalbum界面，用户退出登录
				 */
				PersonInfoActivity.this.send(MyAlbumActivity.class, MyAlbumActivity.LOGIN_CHANGE, -1);
			}
		});
	}
	
	/**
	 * Message codes: 0 fills the views after loading, 1 closes after a successful upload, 2 offers
	 * retry or give up after a failed one.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:		//从服务器获取数据后显示
				// This lookup finds a record because bindData stores one, or keeps an existing
				// one, on both of its paths before posting 0.
				PersonInfo personInfo = lite.getPersonInfo(PersonInfoActivity.this.account.getYoyorockid());
				waitDialog.dismiss();
				emailTxt.setText(personInfo.getEmail());
				nicknameEtwEtWidget.setVisibility(View.VISIBLE);
				nicknameEtwEtWidget.setText(personInfo.getNickname());
				// Year 0 is the marker for no birthday.
				if (personInfo.getYear() == 0) {
					birthTxt.setText("");
				} else {
					birthTxt.setText(personInfo.getYear() + "-" + personInfo.getMonth() + "-" + personInfo.getDay());
				}
				if(drawable != null){
					icon.setBackgroundDrawable(drawable);
				}else{
					icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_head_defalt));
				}
				// Any stored sex other than 1 is shown and kept as 2, so the fallback record's
				// value of 1 shows as male, and a stored 0 would be saved as 2 next time.
				if(personInfo.getSex() == 1){
					maleCheckBox.setChecked(true);
					femaleCheckBox.setChecked(false);
					sex = 1;
				}else{
					maleCheckBox.setChecked(false);
					femaleCheckBox.setChecked(true);
					sex = 2;
				}
				phoneEtwEtWidget.setText(personInfo.getPhone());
				addEtwEtWidget.setText(personInfo.getAddress());
				break;
				
			case 1:		//上传数据到后台成功后
				waitDialog.dismiss();
				PersonInfoActivity.this.finish();
				break;
				
			case 2:
				waitDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.net_error_update);
				// Retry reruns handleUpdata with the current field values; give up closes without
				// changing the local record.
				builder.setNegativeButton(R.string.net_update_agein, new DialogInterface.OnClickListener() {         
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	builder.create().dismiss();
				    	handleUpdata();
				    }
				});
				builder.setPositiveButton(R.string.net_give_up, new DialogInterface.OnClickListener() {         
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	builder.create().dismiss();
				    	finish();
				    }
				});
				builder.show();
				break;
			}
		}
	};
	
	/**
	 * Returns true only when every character is a digit, so "138a" fails at index 3, while an
	 * empty string passes and allows a blank phone.
	 */
	private boolean checkPhone(String phone){
		boolean is = true;
		int size = phone.length();
		for(int i = 0;i < size;i ++){
			if (phone.charAt(i) > '9' || phone.charAt(i) < '0') {
				is = false;
				break;
			}
		}
		return is;
	}
	
	/**
	 * 更新个人信息
	 */
	private void handleUpdata(){
		startThread(new Runnable(){
			@Override
			public void run() {
				String name = "";
				String address = "";
				try{
					// Nickname and address are URL-encoded as UTF-8 before they go to the server; the
					// local record keeps them as typed.
					name = URLEncoder.encode(PersonInfoActivity.this.nicknameEtwEtWidget.getText(),"utf-8");
					address = URLEncoder.encode(PersonInfoActivity.this.addEtwEtWidget.getText(), "utf-8");
				}catch(Exception e){
					name = "";
				}
				try{
					// The phone and birth text are sent unencoded. The local save happens only
					// after this call returns without WebException, so a failure leaves the stored
					// record as it was and posts 2.
					webService.updatePersonInfo(account.getYoyorockid(), phoneEtwEtWidget.getText(),
							birthTxt.getText().toString(), address, sex, name);
					// The local date is the one shown in birthTxt and sent above, year-month-day as
					// bindData parses it; the picker holds it only once the user has set it there.
					// A blank date is kept as 0-0-0, no birthday.
					String[] date = (birthTxt.length() > 0 ? birthTxt.getText().toString() : "0-0-0").split("-");
					// Unlike the upload, the local copy stores the nickname and address as typed
					// and the email from the account rather than from the screen.
					lite.addPersonInfo(account.getYoyorockid(), nicknameEtwEtWidget.getText(), 
							account.getEmail(), phoneEtwEtWidget.getText(), addEtwEtWidget.getText(),account.getImgurl(),
							Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]), sex);
					// Message 1 dismisses the dialog and finishes the activity.
					handler.sendEmptyMessage(1);
				}catch(WebException e){
					handler.sendEmptyMessage(2);
				}
				
			}
		});
	}
	
}
