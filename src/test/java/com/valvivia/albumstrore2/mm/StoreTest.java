/*
 * Exercises the store screen, its search page, the recommended music reached from settings, and
 * the image loader, against the shop data served at WebService.url. names reads the album-name
 * column of a list, and waitForNames polls until those names equal the expected ones in order,
 * adding the last reading to the failure message. The tests cover ranking and ads, tab reloads and
 * paging, the end of data, category filters, tapped and typed search, the recommended list that
 * ListYZF holds, and that images are fetched off the main looper and undecodable answers are not
 * cached.
 */
package com.valvivia.albumstrore2.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelix.albumstore2.entity.ListYZF;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.ScrollWidget;
import com.ralrelix.albumstroe2.util.zhongyin.TuijianMusicActivity;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.ralrelix.data.Broad;
import org.ralrelix.util.FHandler;
import org.ralrelix.util.HttpUtil;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The store, search and recommended music. */
public class StoreTest extends AppTestBase {

	/**
	 * The store is reached the way a user does, through the shelf's first title button; idle runs
	 * between the click and follow.
	 */
	private MainActivity openStore() throws Exception {
		MyAlbumActivity shelf = start(MyAlbumActivity.class);
		shelf.findViewById(R.id.activity_myalbum_title_btn1).performClick();
		idle();
		return follow(shelf, MainActivity.class);
	}

	private static List<String> names(ViewGroup list) {
		return column(list, R.id.widget_ver_album_album_name_txt);
	}

	/**
	 * Same pattern as the shelf test: poll, then rethrow with the names read after the wait.
	 */
	private static void waitForNames(final ViewGroup list, final String... expected) throws Exception {
		try {
			waitUntil("rows " + asList(expected), () -> names(list).equals(asList(expected)));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " but was " + names(list));
		}
	}

	@Test
	public void storeShowsRankedRecommendationsAndAdsAndOpensAlbums() throws Exception {
		MainActivity main = openStore();
		ListWidget list = (ListWidget) main.findViewById(R.id.page_aa_listview);
		// The ranked tab's first page holds six albums, numbered 1 to 6 in the index column.
		waitForNames(list, "晨光", "星河", "城市之夜", "回声", "夏日", "光年");
		assertEquals(asList("1", "2", "3", "4", "5", "6"), column(list, R.id.widget_ver_index_txt));
		// Only the first two price texts are checked: the free one and the 2.00 one.
		assertEquals(asList("免费", "￥2.00"), column(list, R.id.widget_ver_album_price_text).subList(0, 2));

		final ScrollWidget ads = (ScrollWidget) main.findViewById(R.id.widget_ad_scroll);
		final ViewGroup dots = (ViewGroup) main.findViewById(R.id.widget_ad_dot);
		// Each of the three ads must come with its own dot.
		waitUntil("three ads with a dot each", () -> ads.getChildCount() == 3 && dots.getChildCount() == 3);
		assertEquals(0, ads.getCurrentScreenIndex());
		// The slideshow must move from page 0 to page 1 without any touch.
		waitUntil("the slideshow turns by itself", () -> ads.getCurrentScreenIndex() == 1);

		// The third row opens album 6, and its bundle carries the price as "2" while the row shows
		// "￥2.00".
		list.getChildAt(2).findViewById(R.id.widget_ver_albums_icon_linear).performClick();
		Intent row = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(6, row.getBundleExtra("album").getInt("albumid"));
		assertEquals("2", row.getBundleExtra("album").getString("price"));
		// The third ad opens album 7.
		ads.getChildAt(2).performClick();
		assertEquals(7, shadowOf(main).getNextStartedActivity().getBundleExtra("album").getInt("albumid"));

		main.findViewById(R.id.page_aa_playing_btn).performClick();
		idle();
		// With nothing played yet, the playing button only shows this toast.
		assertEquals("当前无专辑播放", toast());
		main.findViewById(R.id.page_aa_myalbum_btn).performClick();
		follow(main, MyAlbumActivity.class);
		// Opening the shelf from the store also finishes the store screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabsReloadTheirListsAndScrollingLoadsTheNextPage() throws Exception {
		MainActivity main = start(MainActivity.class);
		ListWidget list = (ListWidget) main.findViewById(R.id.page_aa_listview);
		waitForNames(list, "晨光", "星河", "城市之夜", "回声", "夏日", "光年");
		// Switching tabs reloads the same list in a new order.
		touch(main.findViewById(R.id.activity_main_line_btn));
		waitForNames(list, "星河", "光年", "晨光", "回声", "城市之夜", "风的方向");
		assertEquals(asList("1", "2", "3", "4", "5", "6"), column(list, R.id.widget_ver_index_txt));
		// a purchase on an album screen reloads the list, ranked from 1 again
		Broad bought = new Broad();
		// A Broad with value 0 sent under the "AllAlbumsPage" action stands for the purchase; the
		// order stays and the ranking restarts at 1.
		bought.setValue(0);
		app.sendBroadcast(new Intent("AllAlbumsPage").putExtra("data", bought));
		idle();
		waitForNames(list, "星河", "光年", "晨光", "回声", "城市之夜", "风的方向");
		assertEquals(asList("1", "2", "3", "4", "5", "6"), column(list, R.id.widget_ver_index_txt));

		touch(main.findViewById(R.id.activity_main_new_btn));
		waitForNames(list, "夏日", "光年", "星河", "城市之夜", "雨季", "路上");
		// The new-albums tab has no index column, so no index texts are found.
		assertEquals(0, column(list, R.id.widget_ver_index_txt).size());
		// Two long upward drags reach the bottom and load a second page, taking the list from 6 to
		// 12 names.
		drag(list, -2000);
		drag(list, -2000);
		waitUntil("the next page", () -> names(list).size() == 12);
		assertEquals(asList("远行", "风的方向", "晨光", "旧时光", "回声", "石头记"), names(list).subList(6, 12));
	}

	@Test
	public void noMorePagesEndsLoadingWithItsText() throws Exception {
		MainActivity main = start(MainActivity.class);
		ListWidget list = (ListWidget) main.findViewById(R.id.page_aa_listview);
		waitForNames(list, "晨光", "星河", "城市之夜", "回声", "夏日", "光年");
		drag(list, -2000);
		drag(list, -2000);
		// The ranked list has only one page, so scrolling to its end shows the end text instead of
		// new rows.
		waitUntil("the end text", () -> texts(list).contains("没有数据了"));
		drag(list, -2000);
		// One more drag with time to settle must still leave six rows, so no further page is
		// loaded.
		settle(500);
		assertEquals(6, names(list).size());
	}

	@Test
	public void categoriesFilterTheStoreOrSayNothingMatches() throws Exception {
		MainActivity main = start(MainActivity.class);
		ListWidget list = (ListWidget) main.findViewById(R.id.page_aa_listview);
		final ListView sorts = (ListView) main.findViewById(R.id.page_aa_sort_listview);
		// The title text opens the category list, which must fill with five entries.
		main.findViewById(R.id.page_aa_title_text).performClick();
		assertEquals(View.VISIBLE, sorts.getVisibility());
		waitUntil("the categories", () -> sorts.getAdapter() != null && sorts.getAdapter().getCount() == 5);
		waitForNames(list, "晨光", "星河", "城市之夜", "回声", "夏日", "光年");

		// Picking category 3 hides the list and shows three albums, ranked 1 to 3.
		shadowOf(sorts).performItemClick(3);
		assertEquals(View.GONE, sorts.getVisibility());
		waitForNames(list, "雨季", "远行", "旧时光");
		assertEquals(asList("1", "2", "3"), column(list, R.id.widget_ver_index_txt));

		main.findViewById(R.id.page_aa_title_text).performClick();
		// Category 4 matches nothing, so the no-data text shows.
		shadowOf(sorts).performItemClick(4);
		TextView nodata = (TextView) main.findViewById(R.id.page_aa_nodata_text);
		waitUntil("the no-match text", () -> nodata.getVisibility() == View.VISIBLE);
		assertEquals("没有符合条件的专辑", nodata.getText().toString());
	}

	@Test
	public void searchShowsKeywordsAndFindsByTappedOrTypedWord() throws Exception {
		MainActivity main = start(MainActivity.class);
		touch(main.findViewById(R.id.activity_main_search_btn));
		// The search page's views are looked up inside the main parent layout.
		FrameLayout parent = (FrameLayout) main.findViewById(R.id.activity_main_parent_layout);
		final ListWidget words = (ListWidget) parent.findViewById(R.id.page_search_listview);
		waitUntil("the hot keywords", () -> keywords(words).size() == 12);
		TextView hot = keywords(words).get(0);
		TextView mild = keywords(words).get(5);
		assertEquals("晨光", hot.getText().toString());
		assertEquals("民谣", mild.getText().toString());
		// The first keyword is drawn larger and in another color than the sixth.
		assertTrue(hot.getTextSize() > mild.getTextSize());
		assertTrue(hot.getCurrentTextColor() != mild.getCurrentTextColor());

		ListWidget results = (ListWidget) parent.findViewById(R.id.page_search_result_listview);
		TextView count = (TextView) parent.findViewById(R.id.page_search_result_num_text);
		// Tapping the third keyword searches for it, and the count text reports four albums.
		keywords(words).get(2).performClick();
		waitUntil("results for 苏云", () -> count.getText().toString().equals("找到4相关专辑"));
		assertEquals(4, names(results).size());

		EditText input = (EditText) parent.findViewById(R.id.widget_et_input_text);
		input.setText("周末");
		// Only an ACTION_DOWN Enter is sent, and it is enough to run the typed search.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil("no match", () -> count.getText().toString().equals("找到0相关专辑"));
		assertEquals("没有符合条件的专辑", text(main, R.id.page_search_nodata_text));

		input.setText("青石");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil("results for 青石", () -> count.getText().toString().equals("找到4相关专辑"));

		// The delete button clears the input, shows the keywords again and hides the results.
		parent.findViewById(R.id.page_search_top_delete_btn).performClick();
		idle();
		assertEquals("", input.getText().toString());
		assertEquals(View.VISIBLE, words.getVisibility());
		assertEquals(View.GONE, results.getVisibility());

		// the store tab starts the store page again
		touch(main.findViewById(R.id.activity_main_shop_btn));
		// The store tab puts the store list back inside the parent layout.
		assertTrue(parent.findViewById(R.id.page_aa_listview) != null);
	}

	/**
	 * Collects keywords row by row: when a row's first child is a LinearLayout, all its children
	 * are taken as TextViews, so index 0 is the first keyword; other rows are skipped, and a child
	 * that is not a TextView fails the cast.
	 */
	private static List<TextView> keywords(ViewGroup words) {
		List<TextView> out = new ArrayList<TextView>();
		for (int i = 0; i < words.getChildCount(); i++) {
			View row = ((ViewGroup) words.getChildAt(i)).getChildAt(0);
			if (row instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) row).getChildCount(); j++) {
					out.add((TextView) ((LinearLayout) row).getChildAt(j));
				}
			}
		}
		return out;
	}

	@Test
	public void recommendedMusicListsTheShelfsTelecomRowsOrSaysThereAreNone() throws Exception {
		// Clearing the list first makes the wait prove that starting the shelf filled it.
		ListYZF.setYzflist(null);
		start(MyAlbumActivity.class);
		waitUntil("the telecom list", () -> ListYZF.getYzflist() != null);
		SetActivity set = start(SetActivity.class);
		set.findViewById(R.id.activity_set_zhongyin_layout).performClick();
		TuijianMusicActivity music = follow(set, TuijianMusicActivity.class);
		ListView rows = (ListView) music.findViewById(android.R.id.list);
		assertEquals(3, rows.getAdapter().getCount());
		// populateItems builds the row views so that getChildAt(0) exists.
		shadowOf(rows).populateItems();
		assertEquals(asList("星河", "苏云  ￥2"), texts(rows.getChildAt(0)));
		assertEquals(View.GONE, music.findViewById(android.R.id.empty).getVisibility());

		// With the list cleared again, a freshly started screen shows the empty view.
		ListYZF.setYzflist(null);
		TuijianMusicActivity none = start(TuijianMusicActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void imagesLoadOffTheMainThreadAndOnlyDecodedOnesAreCached() throws Exception {
		final String dir = "/sdcard/AlbumStore2/cache/pic/";
		final String url = WebService.url.replace("albumsevice/", "files/img/c1_300x300.png");
		// A one-slot array lets the anonymous selector store the thread.
		final Thread[] fetcher = new Thread[1];
		final ProxySelector host = ProxySelector.getDefault();
		// notes the thread that opens the image's connection
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.toString().equals(url)) {
					fetcher[0] = Thread.currentThread();
				}
				return host.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		final ImageView img = new ImageView(app);
		try {
			new FHandler().setImagviewBitmap(img, dir, url);
			waitUntil("the image", () -> img.getDrawable() != null);
		} finally {
			// The default selector is restored in finally, so later tests get it back even when
			// the wait fails.
			ProxySelector.setDefault(host);
		}
		// The image must have been fetched, and not on the main looper's thread.
		assertTrue(fetcher[0] != null && fetcher[0] != Looper.getMainLooper().getThread());
		assertEquals(300, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// an answer that is no image (it decodes to null, as on a device) leaves no cache file, so
		// a later call fetches it again
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String lrc = WebService.url.replace("albumsevice/", "files/lrc/1_1.lrc");
		assertNull(HttpUtil.getBitmap(dir, lrc));
		assertFalse(new File(dir + "1_1.lrc").exists());
		// getDrawable on the same answer must leave no cache file either.
		HttpUtil.getDrawable(dir, lrc);
		assertFalse(new File(dir + "1_1.lrc").exists());
	}
}
