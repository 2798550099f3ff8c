/*
 * Exercises the album screens end to end under Robolectric. Each test opens an album from the
 * store's recommendation list and clicks through buying, playback, downloading, MV and portrait
 * pages, news, posts and the artist's other albums. It then checks views, broadcasts, the local
 * my-albums table and the service's records. Helpers pick a store row, wait for track rows, read a
 * view's background resource, confirm the latest dialog, collect broadcasts by action and list
 * stored album ids. The tests expect row 0 to be album 1, row 1 album 6, row 2 album 3 and row 3
 * album 7.
 */
package com.valvivia.albumstrore2.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.entity.MP;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.lite.SetLite;
import com.ralrelix.albumstore2.service.MusicService;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.DialogWidget;
import com.ralrelix.albumstore2.widget.ETWidget;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.ScrollWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.ralrelix.data.Broad;
import org.ralrelix.util.DownUtil;
import org.ralrelix.util.LocalUtil;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The album screen, its content, buying, downloading, MVs and portraits, news, posts, more albums. */
public class AlbumTest extends AppTestBase {

	/** Opens the album in this row of the store's recommendations: 晨光, 星河 (paid), 城市之夜, 回声, 夏日, 光年 (paid). */
	private AlbumActivity openFromStore(int row) throws Exception {
		MainActivity main = start(MainActivity.class);
		final ListWidget list = (ListWidget) main.findViewById(R.id.page_aa_listview);
		// Waits for all six names, then clicks row r's icon at child r + 1, because the list's
		// first child comes before the album rows.
		waitUntil("the store rows", () -> column(list, R.id.widget_ver_album_album_name_txt).size() == 6);
		list.getChildAt(row + 1).findViewById(R.id.widget_ver_albums_icon_linear).performClick();
		return follow(main, AlbumActivity.class);
	}

	private static ListView tracks(final AlbumActivity a) throws Exception {
		final ListView tracks = (ListView) a.findViewById(R.id.page_ac_listview);
		waitUntil("the tracks", () -> tracks.getAdapter().getCount() > 0);
		// populateItems makes the ListView build its child rows, which callers then read with
		// getChildAt.
		shadowOf(tracks).populateItems();
		return tracks;
	}

	private static int background(View v) {
		// Returns the drawable id the background was built from, so an icon can be compared with
		// R.drawable.ic_pause.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.widget_cd_confrim_btn).performClick();
		// idle runs what the confirm click queued on the main looper.
		idle();
	}

	private List<Broad> broadcastsTo(Class<?> cls) {
		List<Broad> out = new ArrayList<Broad>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Actions are screens' simple class names, and the list keeps send order, so its last
			// element is the newest.
			if (i.getAction().equals(cls.getSimpleName())) {
				out.add((Broad) i.getSerializableExtra("data"));
			}
		}
		return out;
	}

	/** The albums in the local my-albums table (a login's copy and a purchase may race to add the same one). */
	private List<Integer> myAlbums(String yoyorockid) {
		// The TreeSet also sorts the ids, so results compare as ascending lists such as [1, 3].
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Icon icon : new AccountLite(app).getMyAlbum(yoyorockid, "全部歌手")) {
			ids.add(icon.getAlbumId());
		}
		return new ArrayList<Integer>(ids);
	}

	@Test
	public void contentPageShowsTheAlbumAndPlaysATryListenTrack() throws Exception {
		// Created before the screen so that a MusicService instance exists for the play button
		// below.
		Robolectric.buildService(MusicService.class).create();
		AlbumActivity a = openFromStore(0);
		ListView tracks = tracks(a);
		assertEquals("晨光", text(a, R.id.activity_album_title_text));
		// The header fields in order are album name, singer and release date, then the track, MV
		// and portrait counts 4, 2 and 11.
		assertEquals(asList("晨光", "林晓川", "2012-03-15", "4", "2", "11"), asList(text(a, R.id.page_ac_albumname_text),
				text(a, R.id.page_ac_singername_text), text(a, R.id.page_ac_release_text), text(a, R.id.page_ac_music_text),
				text(a, R.id.page_ac_mv_text), text(a, R.id.page_ac_protrait_text)));
		assertFalse(text(a, R.id.page_ac_info_text).isEmpty());
		assertEquals("免费", text(a, R.id.page_ac_buy_btn));
		DialogWidget ask = new DialogWidget(a); // given its texts before it shows
		ask.setTitle("购买专辑");
		ask.setContent("是否添加?");
		ask.show();
		assertEquals("购买专辑", ((TextView) ask.findViewById(R.id.widget_cd_title_text)).getText().toString());
		assertEquals("是否添加?", ((TextView) ask.findViewById(R.id.widget_cd_content_text)).getText().toString());
		ask.dismiss();
		assertEquals(4, tracks.getChildCount());
		// Row 0 is a try-listen track with its try icon. Row 2 is neither, so its play button
		// stays hidden until the album is bought.
		View tryRow = tracks.getChildAt(0);
		View plainRow = tracks.getChildAt(2);
		assertEquals(View.VISIBLE, tryRow.findViewById(R.id.item_tm_try_img).getVisibility());
		assertEquals(View.GONE, plainRow.findViewById(R.id.item_tm_try_img).getVisibility());
		assertEquals(View.GONE, plainRow.findViewById(R.id.item_tm_play_btn).getVisibility());

		a.findViewById(R.id.activity_album_playing_btn).performClick();
		idle();
		// With nothing playing, the playing button shows a toast; once a track plays, it opens
		// PlayingActivity.
		assertEquals("当前无专辑播放", toast());
		tryRow.findViewById(R.id.item_tm_play_btn).performClick();
		// The rows are rebuilt before each check so that the icon being read is the current one.
		waitUntil("the pause icon on the playing row", () -> {
			shadowOf(tracks).populateItems();
			return background(tracks.getChildAt(0).findViewById(R.id.item_tm_play_btn)) == R.drawable.ic_pause;
		});
		a.findViewById(R.id.activity_album_playing_btn).performClick();
		follow(a, PlayingActivity.class);

		ViewGroup parent = (ViewGroup) a.findViewById(R.id.activity_album_parent_layout);
		// Each pair is {tab button, a view only that page holds}; the content tab comes last and
		// brings the track list back.
		int[][] pages = { { R.id.activity_album_news_btn, R.id.page_am_listview },
				{ R.id.activity_album_mv_btn, R.id.page_av_scroll_layout_1 },
				{ R.id.activity_album_sns_btn, R.id.page_as_listview },
				{ R.id.activity_album_all_album_btn, R.id.page_ao_listview },
				{ R.id.activity_album_content_layout, R.id.page_ac_listview } };
		for (int[] page : pages) {
			a.findViewById(page[0]).performClick();
			assertTrue(parent.findViewById(page[1]) != null);
		}
		a.findViewById(R.id.activity_album_back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * The account is registered with the service but not logged in locally, so the first buy
	 * detours through LoginActivity carrying page 1 and albumid 1. The album is bought as the
	 * login ends. A second free album then buys at once, with no screen started.
	 */
	@Test
	public void freeAlbumIsBoughtAfterLoggingInOrAtOnceWhenLoggedIn() throws Exception {
		String email = "free" + System.nanoTime() + "@example.com";
		String id = new WebService().register(email, "pw").getJSONObject(0).getString("yoyorockid");
		AlbumActivity a = openFromStore(0);
		tracks(a);
		a.findViewById(R.id.page_ac_buy_btn).performClick();
		confirmDialog();
		Intent login = shadowOf(a).peekNextStartedActivity();
		assertEquals(1, login.getIntExtra("page", 0));
		assertEquals(1, login.getIntExtra("albumid", 0));
		LoginActivity l = follow(a, LoginActivity.class);
		l.findViewById(R.id.activity_login_login_btn).performClick();
		((ETWidget) l.findViewById(R.id.activity_login_username_text)).setText(email);
		((ETWidget) l.findViewById(R.id.activity_login_password_text)).setText("pw");
		l.findViewById(R.id.activity_login_login2_btn).performClick();
		waitUntil("bought after logging in", () -> text(a, R.id.page_ac_buy_btn).equals("已购买"));
		assertTrue(l.isFinishing());
		final ListView tracks = (ListView) a.findViewById(R.id.page_ac_listview);
		// Once bought, row 2 gains a play button and row 0 loses its try icon, so every track
		// plays in full.
		waitUntil("every track playable in full", () -> {
			shadowOf(tracks).populateItems();
			return tracks.getChildAt(2).findViewById(R.id.item_tm_play_btn).getVisibility() == View.VISIBLE
					&& tracks.getChildAt(0).findViewById(R.id.item_tm_try_img).getVisibility() == View.GONE;
		});
		assertEquals(View.VISIBLE, a.findViewById(R.id.page_ac_download_layout).getVisibility());
		assertEquals(asList(1), myAlbums(id));
		assertEquals(1, new WebService().queryMyAlbums(0, 10, id).getJSONObject(0).getInt("albumid"));
		assertEquals(0, broadcastsTo(com.ralrelix.albumstore2.page.AllAlbumsPage.class).get(0).getType());
		assertEquals(2, broadcastsTo(MyAlbumActivity.class).get(broadcastsTo(MyAlbumActivity.class).size() - 1).getType());

		AlbumActivity other = openFromStore(2);
		tracks(other);
		other.findViewById(R.id.page_ac_buy_btn).performClick();
		confirmDialog();
		waitUntil("bought at once", () -> text(other, R.id.page_ac_buy_btn).equals("已购买"));
		assertEquals(null, shadowOf(other).getNextStartedActivity());
		// Album 3 joins album 1 in the local table, and the sorted ids make the list [1, 3].
		assertEquals(asList(1, 3), myAlbums(id));
	}

	/**
	 * Billing answers unpaid unless setPaidForTest(true) is in force. When unpaid, MM_BUYING drops
	 * back to false, the price stays ￥2.00 and nothing is stored. The same steps while paid buy
	 * album 6.
	 */
	@Test
	public void paidAlbumGoesThroughBillingWhichAnswersUnpaidUnlessATestSaysPaid() throws Exception {
		String id = newUser();
		AlbumActivity a = openFromStore(1);
		tracks(a);
		assertEquals("￥2.00", text(a, R.id.page_ac_buy_btn));
		a.findViewById(R.id.page_ac_buy_btn).performClick();
		confirmDialog();
		waitUntil("billing finished", () -> !Const.MM_BUYING);
		// settle lets any late view update land before the price is checked as unchanged.
		settle(300);
		assertEquals("￥2.00", text(a, R.id.page_ac_buy_btn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(myAlbums(id).isEmpty());

		Purchase.setPaidForTest(true);
		try {
			a.findViewById(R.id.page_ac_buy_btn).performClick();
			confirmDialog();
			waitUntil("bought once paid", () -> text(a, R.id.page_ac_buy_btn).equals("已购买"));
		} finally {
			Purchase.setPaidForTest(false);
		}
		assertEquals(asList(6), myAlbums(id));
	}

	@Test
	public void boughtAlbumDownloadsWithProgressAndUnzipsItsTracks() throws Exception {
		String id = newUser();
		// The album is bought through the service first, so the page opens as already bought and
		// offers the download.
		new WebService().buyAlbum(3, id);
		AlbumActivity a = openFromStore(2);
		tracks(a);
		assertEquals("已购买", text(a, R.id.page_ac_buy_btn));
		// the device's mounted card and its free space, as the host reports them
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the card's root with 100000 blocks in total, free and available, so the app
		// reads a non-zero free space for it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		a.findViewById(R.id.page_ac_download_btn).performClick();
		// Tracks land under album/<account id>/<album id>/music/.
		final String music = "/sdcard/AlbumStore2/album/" + id + "/3/music/";
		waitUntil("the unzipped album", () -> text(a, R.id.page_ac_download_btn).equals(app.getString(R.string.load_over)));
		assertTrue(LocalUtil.isDownComplete(music));
		assertEquals(100, ((SeekBar) a.findViewById(R.id.page_ac_download_seekbar)).getProgress());
		List<Broad> shelf = broadcastsTo(MyAlbumActivity.class);
		// The second-to-last shelf Broad carries {album id, percent} as an Object[], here {3,
		// 100}; the last one is type 3 with the album id as its value.
		Object[] last = (Object[]) shelf.get(shelf.size() - 2).getValue();
		assertEquals(asList(3, 100), asList(last));
		assertEquals(3, shelf.get(shelf.size() - 1).getType());
		assertEquals(3, shelf.get(shelf.size() - 1).getValue());
	}

	@Test
	public void aFailedDownloadEndsTheQueue() throws Exception {
		// The test expects the failed first file to end the queue. onComplete must have fired with
		// true by the time startDownLoad returns, and the second file must never have been
		// written.
		DownUtil down = new DownUtil();
		// A one-element array lets the anonymous listener write a result that the test reads.
		final boolean[] completed = new boolean[1];
		down.addFile("http://127.0.0.1:18181/files/music/none", "/sdcard/AlbumStore2/t/", 100);
		down.addFile("http://127.0.0.1:18181/files/music/1_1.mp3", "/sdcard/AlbumStore2/t/", 100);
		down.setOnDownLoadListener(new DownUtil.OnDownLoadListener() {
			public void onDownLoading(int percent) {
			}

			public void onComplete(boolean isComplete) {
				completed[0] = isComplete;
			}
		});
		down.startDownLoad();
		assertTrue(completed[0]);
		assertFalse(new File("/sdcard/AlbumStore2/t/1_1.mp3").exists());
	}

	private static void swipe(View v, int from, int to) {
		// One gesture at y 10: down at from, a move halfway, a move to to, then up there, each 100
		// ms apart. Going from 400 to 50 moves forward; going from 50 to 400 moves back.
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, to, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, 10, 0));
	}

	/** The album's MV page, once its portrait wall is up. */
	private AlbumActivity mvPage(int row) throws Exception {
		final AlbumActivity a = openFromStore(row);
		a.findViewById(R.id.activity_album_mv_btn).performClick();
		// The progress view gone and the first layout filled together mean the wall is built.
		waitUntil("the portrait wall", () -> a.findViewById(R.id.page_av_progress).getVisibility() == View.GONE
				&& ((ViewGroup) a.findViewById(R.id.page_av_scroll_layout_1)).getChildCount() > 0);
		return a;
	}

	private static List<Integer> wall(AlbumActivity a) {
		return asList(((ViewGroup) a.findViewById(R.id.page_av_scroll_layout_1)).getChildCount(),
				((ViewGroup) a.findViewById(R.id.page_av_scroll_layout_2)).getChildCount());
	}

	@Test
	public void portraitWallPlacesUprightAndWideImagesByItsPatterns() throws Exception {
		// Each pair sums to the album's image count, for example 5 + 6 = 7 + 4 = 11, so no image
		// is dropped.
		assertEquals(asList(5, 6), wall(mvPage(0))); // 7 upright, 4 wide: pattern 1, then the last one
		assertEquals(asList(3, 3), wall(mvPage(1))); // 4 upright, 2 wide: pattern 2
		assertEquals(asList(2, 3), wall(mvPage(3))); // 2 upright, 3 wide: pattern 3
		assertEquals(asList(4, 6), wall(mvPage(2))); // 5 upright, 5 wide: a second round places the rest
	}

	@Test
	public void boughtAlbumOpensPortraitsAndMvsWhileAnUnboughtOneAsksToBuy() throws Exception {
		// Album 1 is bought on the service first, so its portraits open the viewer with all 11 and
		// the tapped index, and its MVs open a video view.
		String id = newUser();
		new WebService().buyAlbum(1, id);
		AlbumActivity a = mvPage(0);
		((ViewGroup) a.findViewById(R.id.page_av_scroll_layout_2)).getChildAt(0).performClick();
		Intent portraits = shadowOf(a).peekNextStartedActivity();
		assertEquals(11, ((Object[]) portraits.getSerializableExtra("mp")).length);
		int index = portraits.getIntExtra("index", -1);
		ProtraitActivity viewer = follow(a, ProtraitActivity.class);
		final ScrollWidget scroll = (ScrollWidget) viewer.findViewById(R.id.activity_protrait_scroll);
		waitUntil("the chosen portrait", () -> scroll.getChildCount() == 1);
		// Giving the widget a 480 by 800 size lets the swipes below register as page moves.
		scroll.layout(0, 0, 480, 800);
		swipe(scroll, 400, 50);
		// A child's tag turns TRUE once its portrait has loaded.
		waitUntil("the next portrait loaded", () -> scroll.getChildCount() == 2
				&& Boolean.TRUE.equals(scroll.getChildAt(1).getTag()));
		assertEquals(1, scroll.getCurrentScreenIndex());
		// An index of at least 1 means a page exists before the chosen one, so a drag back from
		// child 0 can prepend it.
		assertTrue(index >= 1);
		// on to the one after, and back past the first while it downloads (held at its first post)
		synchronized (Looper.getMainLooper().getQueue()) {
			// Holding the main queue's lock holds back posts from download threads during these
			// swipes. From child 1 of 2, one forward swipe appends a third child. Three back
			// swipes then reach child 1, then child 0, and from child 0 prepend a fourth.
			swipe(scroll, 400, 50);
			for (int i = 0; i < 3; i++) {
				swipe(scroll, 50, 400);
			}
		}
		// Four children with both ends loaded show that pages added while posts were held still
		// got their portraits.
		waitUntil("each page its portrait", () -> scroll.getChildCount() == 4
				&& Boolean.TRUE.equals(scroll.getChildAt(0).getTag()) && Boolean.TRUE.equals(scroll.getChildAt(3).getTag()));

		a.findViewById(R.id.page_av_mv_btn).performClick();
		final ViewGroup mvs = (ViewGroup) a.findViewById(R.id.page_av_scroll_layout_3);
		waitUntil("the MV covers", () -> mvs.getChildCount() == 2);
		((ViewGroup) mvs.getChildAt(0)).getChildAt(1).performClick();
		// Without a local copy, the MV plays from the service's URL.
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		assertTrue(video.getData().toString().endsWith("/files/mv/1_1.mp4"));
		// a copy downloaded under the album folder plays instead
		File mv = new File("/sdcard/AlbumStore2/album/" + id + "/1/mv/1_2.mp4");
		mv.getParentFile().mkdirs();
		mv.createNewFile();
		((ViewGroup) mvs.getChildAt(1)).getChildAt(1).performClick();
		assertEquals("file://" + mv.getPath(), shadowOf(a).getNextStartedActivity().getDataString());

		AlbumActivity unbought = mvPage(2);
		((ViewGroup) unbought.findViewById(R.id.page_av_scroll_layout_1)).getChildAt(0).performClick();
		// Tapping an unbought album's portrait shows the buy dialog and starts nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(unbought).getNextStartedActivity());
	}

	/**
	 * The service does not know account 99999, yet confirming the buy on album 7's MV page still
	 * records the album locally.
	 */
	@Test
	public void aBuyTheServiceRefusesCountsAsBoughtOnTheMvPage() throws Exception {
		new AccountLite(app).addAccount("99999", "", "", 0, "gone@example.com", "pw");
		new SetLite(app).setLogined(true);
		AlbumActivity a = mvPage(3);
		((ViewGroup) a.findViewById(R.id.page_av_scroll_layout_1)).getChildAt(0).performClick();
		confirmDialog();
		waitUntil("the album kept as bought", () -> myAlbums("99999").equals(asList(7)));
	}

	@Test
	@Config(qualifiers = "h380dp") // a screen too short for the three news, so they can be pulled
	public void newsAreNumberedAndMoreAlbumsListTheArtistsOthersAgainOnRefresh() throws Exception {
		// News rows are numbered 1 to 3 with descending dates. Two pulls refresh them to the same
		// rows, and the check is then repeated in refresh-and-load mode.
		AlbumActivity a = openFromStore(0);
		a.findViewById(R.id.activity_album_news_btn).performClick();
		final ListWidget news = (ListWidget) a.findViewById(R.id.page_am_listview);
		waitUntil("the news", () -> column(news, R.id.widget_msg_num_text).size() == 3);
		assertEquals(asList("1", "2", "3"), column(news, R.id.widget_msg_num_text));
		assertEquals(asList("03/05", "02/20", "01/10"), column(news, R.id.widget_msg_date_text));
		drag(news, 200);
		drag(news, 200);
		waitUntil("the refreshed news", () -> column(news, R.id.widget_msg_num_text).size() == 3
				&& !texts(news).contains("正在刷新数据"));
		assertEquals(asList("1", "2", "3"), column(news, R.id.widget_msg_num_text));
		news.setModel(ListWidget.MODEL_REFRESH_AND_LOAD); // a list that also loads at its bottom refreshes alike
		failedRefreshEndsAndTheNextPullRefreshes(a, news, R.id.widget_msg_num_text);

		a.findViewById(R.id.activity_album_all_album_btn).performClick();
		// the news page is gone and no longer receives
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("AlbumMsgPage")).isEmpty());
		// The artist's other albums leave out the open one, 晨光, and a refresh keeps the three
		// rows.
		final ListWidget more = (ListWidget) a.findViewById(R.id.page_ao_listview);
		waitUntil("the artist's other albums", () -> column(more, R.id.widget_ver_album_album_name_txt).size() == 3);
		assertFalse(column(more, R.id.widget_ver_album_album_name_txt).contains("晨光"));
		drag(more, 200);
		drag(more, 200);
		settle(2500);
		assertEquals(3, column(more, R.id.widget_ver_album_album_name_txt).size());
		failedRefreshEndsAndTheNextPullRefreshes(a, more, R.id.widget_ver_album_album_name_txt);
	}

	/** A refresh that the service answers with nothing (an artist with no entries) keeps the rows. */
	private static void failedRefreshEndsAndTheNextPullRefreshes(AlbumActivity a, final ListWidget list, final int id)
			throws Exception {
		// The rows are saved to compare against after the refresh that finds nothing.
		final List<String> rows = column(list, id);
		Bundle album = a.getIntent().getBundleExtra("album");
		int artist = album.getInt("artistid");
		// The test relies on the page reading artistid from this same Bundle on each refresh, so
		// 999 makes the next pull return no entries.
		album.putInt("artistid", 999);
		drag(list, 200);
		drag(list, 200);
		waitUntil("the failed refresh ended", () -> !texts(list).contains("正在刷新数据"));
		assertEquals(rows, column(list, id));
		album.putInt("artistid", artist);
		drag(list, 200);
		// The refreshing text showing at once proves the failed refresh left the list ready for
		// another pull.
		assertTrue(texts(list).contains("正在刷新数据"));
		waitUntil("the refreshed rows", () -> !texts(list).contains("正在刷新数据") && column(list, id).equals(rows));
	}

	@Test
	public void sinaPostsShowTheirRepostsAndScrollingLoadsTheNextPage() throws Exception {
		AlbumActivity a = openFromStore(0);
		a.findViewById(R.id.activity_album_sns_btn).performClick();
		final ListWidget posts = (ListWidget) a.findViewById(R.id.page_as_listview);
		// The first page holds nine posts, two of which show a reposted text in their bottom
		// field.
		waitUntil("the posts", () -> column(posts, R.id.widget_sns_text).size() == 9);
		assertEquals("下一站，上海。", column(posts, R.id.widget_sns_text).get(0));
		assertEquals(asList("北京专场门票开售。", "《晨光》是今年最温暖的专辑。"), column(posts, R.id.widget_sns_btm_text));
		assertFalse(column(posts, R.id.widget_sns_name_text).get(0).isEmpty());
		assertTrue(column(posts, R.id.widget_sns_time_text).get(0).length() > 0);
		waitUntil("the first post's picture", () -> posts.getChildAt(0).findViewById(R.id.widget_sns_top_img)
				.getVisibility() == View.VISIBLE);
		// Two long upward drags reach the list's end, which loads the next page and adds a tenth
		// post.
		drag(posts, -3000);
		drag(posts, -3000);
		waitUntil("the next page", () -> column(posts, R.id.widget_sns_text).size() == 10);
		assertEquals("新歌录完了，等你们来听。", column(posts, R.id.widget_sns_text).get(9));
	}
}
