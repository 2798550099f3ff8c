package com.valvivia.albumstrore2.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ralrelix.albumstore2.entity.Account;
import com.ralrelix.albumstore2.entity.PersonInfo;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.lite.SetLite;
import com.ralrelix.albumstore2.service.SinaService;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ScrollWidget;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.ralrelix.data.Broad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Log in and register, settings, personal info, and the account table beneath them. */
public class AccountTest extends AppTestBase {

	/**
	 * The id names a compound input whose EditText sits inside it under widget_et_input_text,
	 * hence the two lookups.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id).findViewById(R.id.widget_et_input_text)).setText(text);
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id).findViewById(R.id.widget_et_input_text)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so a later toast hides an earlier one; call this right
	 * after the click that should cause the text.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	/** The last broadcast sent to the screen or page of this name. */
	private Broad lastBroad(String to) {
		// Broadcasts are recorded in send order, so the last match wins. The result is null when
		// nothing was sent to that action, and the payload is the Serializable "data" extra.
		Broad last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (to.equals(i.getAction())) {
				last = (Broad) i.getSerializableExtra("data");
			}
		}
		return last;
	}

	/**
	 * Plants a local email account row of type 0 and turns on the logged-in flag; getInfo needs
	 * that flag before it returns this account instead of the YYID default. The id is returned for
	 * the caller.
	 */
	private String logIn(String id, String email) {
		new AccountLite(app).addAccount(id, "", "", 0, email, "pw");
		new SetLite(app).setLogined(true);
		return id;
	}

	/**
	 * Walks the register form's checks one at a time, each ending in its own toast with the screen
	 * left open. A valid form then registers, logs in and finishes. Finally, the same email is
	 * refused on a second attempt.
	 */
	@Test
	public void registerChecksTheFormThenRegistersLogsInAndFinishes() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.activity_login_register_btn).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_layout_3).getVisibility());
		View reg = login.findViewById(R.id.activity_register_btn);
		type(login, R.id.activity_register_username_text, "someone@example");
		type(login, R.id.activity_register_password_text, "pw1");
		type(login, R.id.activity_register_confirm_text, "pw1");
		reg.performClick();
		waitForToast("用户名不是邮箱");
		// nanoTime makes the address new on each run, so the service cannot have registered it
		// before.
		String email = "r" + System.nanoTime() + "@example.com";
		type(login, R.id.activity_register_username_text, email);
		type(login, R.id.activity_register_confirm_text, "pw2");
		reg.performClick();
		waitForToast("确认密码不正确");
		type(login, R.id.activity_register_confirm_text, "pw1");
		// The agreement starts ticked; this click unticks it and hides the tick image, and the
		// later click ticks it again.
		login.findViewById(R.id.activity_register_agree_layout).performClick();
		assertEquals(View.GONE, login.findViewById(R.id.activity_register_agree_img).getVisibility());
		reg.performClick();
		waitForToast("未同意条款");
		assertFalse(login.isFinishing());

		login.findViewById(R.id.activity_register_agree_layout).performClick();
		reg.performClick();
		waitUntil("registered", login::isFinishing);
		assertEquals(email, new AccountLite(app).getInfo().getEmail());
		assertTrue(new SetLite(app).getLogined());

		LoginActivity again = start(LoginActivity.class);
		again.findViewById(R.id.activity_login_register_btn).performClick();
		// Only the username is filled on the fresh form, and the expected toast is the
		// duplicate-email answer rather than a form error.
		type(again, R.id.activity_register_username_text, email);
		reg = again.findViewById(R.id.activity_register_btn);
		reg.performClick();
		waitForToast("该邮箱已被注册");
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginRefusesAWrongPasswordThenLogsInTellsSettingsAndCopiesMyAlbums() throws Exception {
		// Settings is started first so that it is alive to receive the login broadcast and redraw
		// its account rows.
		SetActivity set = start(SetActivity.class);
		// opened from the album page to buy album 1
		LoginActivity login = start(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("page", 1).putExtra("albumid", 1));
		login.findViewById(R.id.activity_login_login_btn).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_layout_2).getVisibility());
		type(login, R.id.activity_login_username_text, "test@example.com");
		type(login, R.id.activity_login_password_text, "654321");
		login.findViewById(R.id.activity_login_login2_btn).performClick();
		waitForToast("邮箱或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.activity_login_password_text, "123456");
		login.findViewById(R.id.activity_login_login2_btn).performClick();
		waitUntil("logged in", login::isFinishing);
		Account account = new AccountLite(app).getInfo();
		assertEquals("10001", account.getYoyorockid());
		assertEquals(0, account.getType());
		assertEquals(View.VISIBLE, set.findViewById(R.id.activity_set_mail_yy_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_login_layout).getVisibility());
		assertEquals("test@example.com", text(set, R.id.activity_set_mail_txt));
		assertEquals(MyAlbumActivity.LOGIN_CHANGE, lastBroad("MyAlbumActivity").getType());
		// The page 1 and albumid 1 from the opening intent come back as a type 3 Broad to
		// AlbumContentPage whose value is 1.
		Broad page = lastBroad("AlbumContentPage");
		assertEquals(3, page.getType());
		assertEquals(Integer.valueOf(1), page.convertValue(Integer.class));
		// The copy of the account's albums arrives later, so the test waits until exactly one row
		// exists under the 全部歌手 filter before reading its name.
		waitUntil("my albums copied", () -> new AccountLite(app).getMyAlbum("10001", "全部歌手").size() == 1);
		assertEquals("晨光", new AccountLite(app).getMyAlbum("10001", "全部歌手").get(0).getAlbumName());
		// the passwords went in the requests' bodies, in none of the addresses the app requested
		for (ShadowLog.LogItem request : ShadowLog.getLogsForTag("Web Service")) {
			// Each line logged under the Web Service tag is checked for the literal word password,
			// so a query parameter of that name fails here; the log line itself is the failure
			// message.
			assertFalse(request.msg, request.msg.contains("password"));
		}
	}

	/**
	 * One tap on the Sina button must finish the login screen and show the service's nickname on
	 * the settings screen already open. A SetActivity started afterwards shows the same name, read
	 * back from the tables, and the account has type 1.
	 */
	@Test
	public void sinaLoginBindsTheWeiboAccountAndSettingsShowItsName() throws Exception {
		SetActivity set = start(SetActivity.class);
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.activity_login_sina_btn).performClick();
		waitUntil("Sina login", () -> login.isFinishing() && text(set, R.id.activity_set_mail_sina_txt).equals("淘唱片听友"));
		assertEquals(View.VISIBLE, set.findViewById(R.id.activity_set_mail_sina_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_login_layout).getVisibility());
		Account account = new AccountLite(app).getInfo();
		assertEquals(1, account.getType());
		assertEquals("淘唱片听友", account.getSname());
		assertTrue(new SetLite(app).getLogined());

		SetActivity later = start(SetActivity.class);
		assertEquals(View.VISIBLE, later.findViewById(R.id.activity_set_mail_sina_layout).getVisibility());
		assertEquals("淘唱片听友", text(later, R.id.activity_set_mail_sina_txt));
	}

	@Test
	public void aFailedSinaRequestLeavesTheNextRequestsAnswerToItsOwnListener() throws Exception {
		// Checks that a listener registered for a request that failed is not left in place to
		// receive the next request's answer.
		SinaService sina = new SinaService();
		// Callbacks may arrive off the test thread, hence the synchronized list.
		List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		sina.addCallBack(json -> answers.add("to the failed request's listener"));
		// The threads alive now are remembered so that the ones started by show() can be told
		// apart and joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		sina.show(new Oauth2AccessToken("t", "60"), 1L);// no such user
		// Each new thread gets up to five seconds to end, so the failed request is over before the
		// second listener is added.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				t.join(5000);
			}
		}
		sina.addCallBack(json -> answers.add(json));
		sina.getUid(new Oauth2AccessToken("t", "60"));
		waitUntil("the answer", () -> !answers.isEmpty());
		assertEquals(asList("{\"uid\":1000001}"), answers);
	}

	/**
	 * Logged out, settings offers login and hides both account rows. Once logged in through
	 * newUser, it shows the email and opens personal info. The two switches start on, and after
	 * one click each they read off in a new instance.
	 */
	@Test
	public void settingsShowTheAccountOpenLoginOrPersonalInfoAndKeepTheSwitches() throws Exception {
		SetActivity set = start(SetActivity.class);
		assertEquals(View.VISIBLE, set.findViewById(R.id.activity_set_login_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_mail_yy_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_mail_sina_layout).getVisibility());
		set.findViewById(R.id.activity_set_login_layout).performClick();
		follow(set, LoginActivity.class);

		newUser();
		set = start(SetActivity.class);
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_login_layout).getVisibility());
		assertEquals(new AccountLite(app).getInfo().getEmail(), text(set, R.id.activity_set_mail_txt));
		set.findViewById(R.id.activity_set_mail_yy_layout).performClick();
		follow(set, PersonInfoActivity.class);

		CheckBox wifi = (CheckBox) set.findViewById(R.id.activity_set_wifi_checkbox);
		CheckBox auto = (CheckBox) set.findViewById(R.id.activity_set_auto_checkbox);
		assertTrue(wifi.isChecked() && auto.isChecked());
		wifi.performClick();
		auto.performClick();
		// A fresh SetActivity reads the switches back, so unchecked boxes here show that the
		// clicks were stored.
		SetActivity restarted = start(SetActivity.class);
		assertFalse(((CheckBox) restarted.findViewById(R.id.activity_set_wifi_checkbox)).isChecked());
		assertFalse(((CheckBox) restarted.findViewById(R.id.activity_set_auto_checkbox)).isChecked());
	}

	@Test
	public void settingsOpenFaqFeedbackAboutWithTheirTextsAndTheHelpPages() throws Exception {
		SetActivity set = start(SetActivity.class);
		// Each entry is {row to click, title string, HTML string}. The row opens AboutActivity,
		// whose title text and the data last loaded into its WebView must match the two strings.
		int[][] entries = { { R.id.activity_set_faq_layout, R.string.faq, R.string.faq_intr },
				{ R.id.activity_set_feedback_layout, R.string.feedback, R.string.app_suggestion },
				{ R.id.activity_set_about_layout, R.string.about_app, R.string.copyright } };
		for (int[] e : entries) {
			set.findViewById(e[0]).performClick();
			AboutActivity about = follow(set, AboutActivity.class);
			assertEquals(app.getString(e[1]), text(about, R.id.activity_about_txt));
			WebView page = (WebView) about.findViewById(R.id.activity_about_webview);
			assertEquals(app.getString(e[2]), shadowOf(page).getLastLoadDataWithBaseURL().data);
		}

		set.findViewById(R.id.activity_set_tao_layout).performClick();
		// Reading with default true and getting false shows the extra is present and false, so
		// closing help must not start the album shelf.
		assertFalse(shadowOf(set).peekNextStartedActivity().getBooleanExtra("isOnce", true));
		HelpActivity help = follow(set, HelpActivity.class);
		ScrollWidget pages = (ScrollWidget) help.findViewById(R.id.activity_help_scroll);
		// Before each tap the current page equals the loop count; the fifth tap, on page 4, closes
		// the screen.
		for (int i = 0; i < 5; i++) {
			assertEquals(i, pages.getCurrentScreenIndex());
			pages.getChildAt(i).performClick();
		}
		assertTrue(help.isFinishing());
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	/**
	 * The service's profile for 10001 fills the form, with the birth date shown as year-month-day
	 * without zero padding. A phone ending in a capital letter O is refused with a toast, and the
	 * screen stays open.
	 */
	@Test
	public void personInfoLoadsTheProfileAndRefusesAPhoneWithALetter() throws Exception {
		logIn("10001", "test@example.com");
		PersonInfoActivity info = start(PersonInfoActivity.class);
		waitUntil("the profile", () -> text(info, R.id.activity_person_info_email_txt).equals("test@example.com"));
		assertEquals("测试用户", field(info, R.id.activity_person_info_name_etwidget));
		assertEquals("13800138000", field(info, R.id.activity_person_info_phone_etwidget));
		assertEquals("北京", field(info, R.id.activity_person_info_add_etwidget));
		assertEquals("1990-5-3", text(info, R.id.activity_person_info_birth_txt));
		assertTrue(((CheckBox) info.findViewById(R.id.activity_person_info_male_checkbox)).isChecked());
		assertFalse(((CheckBox) info.findViewById(R.id.activity_person_info_female_checkbox)).isChecked());

		type(info, R.id.activity_person_info_phone_etwidget, "1380013800O");
		info.findViewById(R.id.activity_person_info_back_btn).performClick();
		waitForToast(app.getString(R.string.phone_error));
		settle(200);
		assertFalse(info.isFinishing());
	}

	@Test
	public void personInfoBackSavesToTheServiceAndTheLocalTable() throws Exception {
		String id = newUser();
		PersonInfoActivity info = start(PersonInfoActivity.class);
		waitUntil("the profile", () -> text(info, R.id.activity_person_info_email_txt).endsWith("@example.com"));
		type(info, R.id.activity_person_info_name_etwidget, "小林");
		type(info, R.id.activity_person_info_phone_etwidget, "13912345678");
		type(info, R.id.activity_person_info_add_etwidget, "Shanghai");
		// Clicking the birth text shows the picker. DatePicker months count from 0, so month 6 in
		// updateDate is July, and the confirm button writes 1992-7-9.
		info.findViewById(R.id.activity_person_info_birth_txt).performClick();
		((DatePicker) info.findViewById(R.id.activity_person_info_dp)).updateDate(1992, 6, 9);
		info.findViewById(R.id.activity_person_info_dp_btn).performClick();
		assertEquals("1992-7-9", text(info, R.id.activity_person_info_birth_txt));
		info.findViewById(R.id.activity_person_info_male_checkbox).performClick();
		info.findViewById(R.id.activity_person_info_back_btn).performClick();
		waitUntil("saved", info::isFinishing);

		JSONObject saved = new WebService().getPersonInfo(id).getJSONObject(0);
		assertEquals("小林", saved.getString("name"));
		assertEquals("13912345678", saved.getString("phone_no"));
		assertEquals("Shanghai", saved.getString("address"));
		assertEquals("1992-7-9", saved.getString("birth"));
		assertEquals(1, saved.getInt("sex"));
		PersonInfo local = new AccountLite(app).getPersonInfo(id);
		assertEquals(asList("小林", "13912345678", "Shanghai"), asList(local.getNickname(), local.getPhone(), local.getAddress()));
		// Packing year, month and day into one number checks all three at once: 1992-7-9 gives
		// 19920709.
		assertEquals(1992 * 10000 + 7 * 100 + 9, local.getYear() * 10000 + local.getMonth() * 100 + local.getDay());
		assertEquals(1, local.getSex());

		// saved again without opening the date picker: the date stays the one shown
		PersonInfoActivity again = start(PersonInfoActivity.class);
		// Reopening and saving straight away must keep the shown date rather than a picker
		// default, so the local row still packs to 19920709.
		waitUntil("the saved profile", () -> text(again, R.id.activity_person_info_birth_txt).equals("1992-7-9"));
		again.findViewById(R.id.activity_person_info_back_btn).performClick();
		waitUntil("saved again", again::isFinishing);
		local = new AccountLite(app).getPersonInfo(id);
		assertEquals(1992 * 10000 + 7 * 100 + 9, local.getYear() * 10000 + local.getMonth() * 100 + local.getDay());
	}

	@Test
	public void personInfoFallsBackToTheLocalRecordAndOffersRetryOrGiveUpWhenRefused() throws Exception {
		// an account the service does not know refuses both the load and the save
		logIn("99999", "gone@example.com");
		// The arguments run id, nickname, email, phone, address, an empty field, year, month, day
		// and sex. Sex 2 is what ticks the female box below.
		new AccountLite(app).addPersonInfo("99999", "旧名", "gone@example.com", "135", "杭州", "", 1988, 8, 8, 2);
		PersonInfoActivity info = start(PersonInfoActivity.class);
		// The refused load shows the network toast, and the form falls back to this local row.
		waitForToast(app.getString(R.string.net_error));
		waitUntil("the local record", () -> field(info, R.id.activity_person_info_name_etwidget).equals("旧名"));
		assertEquals("135", field(info, R.id.activity_person_info_phone_etwidget));
		assertEquals("1988-8-8", text(info, R.id.activity_person_info_birth_txt));
		assertTrue(((CheckBox) info.findViewById(R.id.activity_person_info_female_checkbox)).isChecked());

		info.findViewById(R.id.activity_person_info_back_btn).performClick();
		AlertDialog first = retryDialog(null);
		assertEquals(app.getString(R.string.net_error_update), shadowOf(first).getMessage().toString());
		// The negative button retries the save, which the service refuses again, so a second
		// dialog must appear while the screen stays open. The positive button then gives up and
		// closes.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog second = retryDialog(first);
		assertFalse(info.isFinishing());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the main looper run what the click queued before finishing is checked.
		idle();
		assertTrue(info.isFinishing());
	}

	/** The next retry / give-up dialog after the given one (the wait dialog is an AlertDialog too). */
	private static AlertDialog retryDialog(final AlertDialog before) throws Exception {
		// ProgressDialog extends AlertDialog, so the wait dialog would match without the type
		// check. Passing the previous dialog makes a second call wait for a new dialog instead of
		// returning the old one.
		waitUntil("the retry dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The cancel button logs out: personal info closes at once. After idle, the live settings
	 * screen shows the login row again, the flag is off, getInfo falls back to YYID and the shelf
	 * gets LOGIN_CHANGE.
	 */
	@Test
	public void personInfoLogoutTellsSettingsAndTheShelf() throws Exception {
		newUser();
		SetActivity set = start(SetActivity.class);
		set.findViewById(R.id.activity_set_mail_yy_layout).performClick();
		PersonInfoActivity info = follow(set, PersonInfoActivity.class);
		info.findViewById(R.id.activity_person_info_cancel_btn).performClick();
		assertTrue(info.isFinishing());
		idle();
		assertEquals(View.VISIBLE, set.findViewById(R.id.activity_set_login_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_mail_yy_layout).getVisibility());
		assertFalse(new SetLite(app).getLogined());
		assertEquals("YYID", new AccountLite(app).getInfo().getYoyorockid());
		assertEquals(MyAlbumActivity.LOGIN_CHANGE, lastBroad("MyAlbumActivity").getType());
	}

	/**
	 * getInfo returns the account added or re-added last, but only while SetLite's flag is on;
	 * with the flag off, or after cancel, it returns the YYID default. addAccount answers true for
	 * a new id and false for one already stored, and either way that account becomes current.
	 */
	@Test
	public void accountLiteKeepsOneCurrentAccountAndOnlyWhileLoggedIn() throws Exception {
		AccountLite lite = new AccountLite(app);
		SetLite set = new SetLite(app);
		assertEquals("YYID", lite.getInfo().getYoyorockid());
		assertTrue(lite.addAccount("1", "", "", 0, "a@example.com", "p"));
		set.setLogined(true);
		assertEquals("a@example.com", lite.getInfo().getEmail());
		assertTrue(lite.addAccount("2", "微博名", "http://x/h.png", 1, "", ""));
		Account sina = lite.getInfo();
		assertEquals("2", sina.getYoyorockid());
		assertEquals(1, sina.getType());
		assertEquals("微博名", sina.getSname());
		assertEquals("http://x/h.png", sina.getImgurl());

		set.setLogined(false);
		assertEquals("YYID", lite.getInfo().getYoyorockid());
		set.setLogined(true);
		// cancel drops the current account even while the flag stays on.
		lite.cancel();
		assertEquals("YYID", lite.getInfo().getYoyorockid());
		// logging in again with a kept account makes it current, without a second row
		assertFalse(lite.addAccount("1", "", "", 0, "a@example.com", "p"));
		assertEquals("a@example.com", lite.getInfo().getEmail());
		// and another kept account takes its place
		assertFalse(lite.addAccount("2", "微博名", "http://x/h.png", 1, "", ""));
		assertEquals("2", lite.getInfo().getYoyorockid());
	}

	/**
	 * getPersonInfo is null for an unknown id. A second add for the same id replaces every field,
	 * and the single quote in O'Neil must survive the round trip through the table.
	 */
	@Test
	public void personInfoRowsAreFilledFromTheTableAndUpdatedInPlace() throws Exception {
		AccountLite lite = new AccountLite(app);
		assertNull(lite.getPersonInfo("7"));
		lite.addPersonInfo("7", "O'Neil", "o@example.com", "1", "Main St", "", 2000, 1, 2, 1);
		lite.addPersonInfo("7", "O'Neil", "o@example.com", "2", "Elm St", "", 2001, 3, 4, 2);
		PersonInfo p = lite.getPersonInfo("7");
		assertEquals("O'Neil", p.getNickname());
		assertEquals("o@example.com", p.getEmail());
		assertEquals("2", p.getPhone());
		assertEquals("Elm St", p.getAddress());
		assertEquals(2001, p.getYear());
		assertEquals(3, p.getMonth());
		assertEquals(4, p.getDay());
		assertEquals(2, p.getSex());
	}
}
