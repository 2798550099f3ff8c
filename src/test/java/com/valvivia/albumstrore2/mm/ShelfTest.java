/*
 * Drives the my-albums shelf under Robolectric against the web service that WebService.url points
 * at, creating accounts, buying albums for them and checking which album ids each shelf row opens.
 * shelves reads the list by clicking every visible slot and taking the albumid from the activity
 * that click starts, and waitForShelves polls that reading until it equals the expected rows in
 * order. The tests cover the placeholder for no albums, three slots to a row with net badges and
 * sorting, pull-down search, and a logout and login that a paused shelf still follows.
 */
package com.valvivia.albumstrore2.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ListWidget;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.ralrelix.util.LocalUtil;

/** The shelf of my albums. */
public class ShelfTest extends AppTestBase {

	/**
	 * Slot position s (0 to 2) indexes this array, COVERS and BADGES alike, so the three arrays
	 * must keep the same order.
	 */
	private static final int[] SLOTS = { R.id.widget_shelf_1_layout, R.id.widget_shelf_2_layout, R.id.widget_shelf_3_layout };
	private static final int[] COVERS = { R.id.widget_shelf_img_1, R.id.widget_shelf_img_2, R.id.widget_shelf_img_3 };
	private static final int[] BADGES = { R.id.widget_shelf_state_1, R.id.widget_shelf_state_2, R.id.widget_shelf_state_3 };

	/** Each shelf that shows anything, as "1,2,3": the album ids its slots open, "empty" for the placeholder. */
	private static List<String> shelves(Activity shelf) {
		// Only child views the ListWidget currently holds are read, so rows it has not laid out
		// are not counted.
		ListWidget list = (ListWidget) shelf.findViewById(R.id.activity_myalbum_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> ids = new ArrayList<String>();
			// The bound of 3 matches the length of the three id arrays.
			for (int s = 0; s < 3; s++) {
				View slot = list.getChildAt(i).findViewById(SLOTS[s]);
				// Hidden or missing slots are skipped, so a last row holding one album yields a
				// single id such as "7".
				if (slot == null || slot.getVisibility() != View.VISIBLE) {
					continue;
				}
				View cover = slot.findViewById(COVERS[s]);
				// Placeholder covers are recognised by the resource id Robolectric recorded for
				// the background drawable, and they are not clicked.
				if (shadowOf(cover.getBackground()).getCreatedFromResId() == R.drawable.ic_no_myalbum) {
					ids.add("empty");
					continue;
				}
				// getNextStartedActivity takes the intent off the queue, so each click is read
				// together with exactly the activity it started.
				slot.performClick();
				Intent album = shadowOf(shelf).getNextStartedActivity();
				ids.add(String.valueOf(album.getBundleExtra("album").getInt("albumid")));
			}
			// Rows with no visible slot add nothing; a row with albums 1, 2 and 4 becomes "1,2,4".
			if (!ids.isEmpty()) {
				out.add(String.join(",", ids));
			}
		}
		return out;
	}

	private static void waitForShelves(final Activity shelf, final String... expected) throws Exception {
		try {
			// The whole list is compared in order, so an extra or missing row fails as surely as a
			// wrong id.
			waitUntil("shelves " + asList(expected), () -> shelves(shelf).equals(asList(expected)));
		} catch (AssertionError e) {
			// The shelves are read again here, clicking their slots once more, so the message
			// shows the rows as they stood when the wait failed.
			throw new AssertionError(e.getMessage() + " but was " + shelves(shelf));
		}
	}

	/** A new account that has bought these albums. */
	private String userWith(int... albums) throws Exception {
		// Albums are bought one by one, in the order given, for the id returned by newUser.
		String id = newUser();
		for (int a : albums) {
			new WebService().buyAlbum(a, id);
		}
		return id;
	}

	/** The album's tracks and c.list where the app's download unzips them. */
	private static void download(String id, int albumid) throws Exception {
		// The zip goes under /sdcard/AlbumStore2; mkdirs creates the folder on first use.
		File zip = new File("/sdcard/AlbumStore2/" + albumid + ".zip");
		zip.getParentFile().mkdirs();
		// The URL swaps the "albumsevice/" part of WebService.url for "files/zip/<albumid>.zip",
		// so album 2 is fetched as files/zip/2.zip.
		try (InputStream in = new URL(WebService.url.replace("albumsevice/", "files/zip/" + albumid + ".zip")).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The tracks land in album/<user id>/<albumid>/music/, so a download belongs to one
		// account and one album.
		LocalUtil.unZip(zip.getPath(), "/sdcard/AlbumStore2/album/" + id + "/" + albumid + "/music/");
	}

	@Test
	public void loggedOutOrWithoutAlbumsShelfZeroShowsThePlaceholder() throws Exception {
		// The first start has no account, and the second follows newUser; both must show only the
		// "empty" placeholder row.
		waitForShelves(start(MyAlbumActivity.class), "empty");
		newUser();
		waitForShelves(start(MyAlbumActivity.class), "empty");
	}

	@Test
	public void myAlbumsStandThreeToAShelfWithCoversAndTheNetBadgeUntilDownloaded() throws Exception {
		// Four albums fill two rows: 1, 2 and 4 on the first, 7 alone on the second.
		String id = userWith(1, 2, 4, 7);
		// Only album 2 is downloaded, so on the first row the badges of slots 0 and 2 show and
		// slot 1's stays gone.
		download(id, 2);
		MyAlbumActivity shelf = start(MyAlbumActivity.class);
		waitForShelves(shelf, "1,2,4", "7");
		View first = ((ListWidget) shelf.findViewById(R.id.activity_myalbum_listview)).getChildAt(0);
		waitUntil("the net badges", () -> first.findViewById(BADGES[0]).getVisibility() == View.VISIBLE
				&& first.findViewById(BADGES[2]).getVisibility() == View.VISIBLE);
		// Giving pending work 200 ms before the GONE check lets a late badge update show up as a
		// failure.
		settle(200);
		assertEquals(View.GONE, first.findViewById(BADGES[1]).getVisibility());
		assertEquals(R.drawable.bg_shelf_net, shadowOf(first.findViewById(BADGES[0]).getBackground()).getCreatedFromResId());
		assertEquals(200, ((BitmapDrawable) first.findViewById(COVERS[0]).getBackground()).getBitmap().getWidth());

		ListView sorts = (ListView) shelf.findViewById(R.id.activity_myalbum_sort_listview);
		shelf.findViewById(R.id.activity_myalbum_title_btn2).performClick();
		assertEquals(View.VISIBLE, sorts.getVisibility());
		// Sort item 2 leaves only album 2, the one downloaded.
		shadowOf(sorts).performItemClick(2);
		waitForShelves(shelf, "2");
		assertEquals(View.GONE, sorts.getVisibility());
		// a download's progress on its way while the user picks a sort, which runs to its end first
		shelf.send(MyAlbumActivity.class, MyAlbumActivity.CHANGE_DOWN_PROGRESS, new Object[] { 7, 50 });
		// Threads alive before the click are noted so that only those the sort starts are joined
		// below, each for up to 20 s.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		shadowOf(sorts).performItemClick(1);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!running.contains(t)) {
				t.join(20000);
			}
		}
		// Sort item 1 shows 1, 4 and 7, the albums not downloaded, and item 0 brings back every
		// album.
		waitForShelves(shelf, "1,4,7");
		shadowOf(sorts).performItemClick(0);
		waitForShelves(shelf, "1,2,4", "7");
	}

	@Test
	public void pullingDownShowsTheSearchBarThatFindsByAlbumOrArtistAndOpensSettings() throws Exception {
		userWith(1, 4, 5, 7);
		MyAlbumActivity shelf = start(MyAlbumActivity.class);
		waitForShelves(shelf, "1,4,5", "7");
		ListWidget list = (ListWidget) shelf.findViewById(R.id.activity_myalbum_listview);
		// Two downward drags of 300 pull the list far enough to show the search bar.
		drag(list, 300);
		drag(list, 300);
		// The bar's settings button must start SetActivity, which follow checks.
		shelf.findViewById(R.id.widget_myalbum_search_setting_btn).performClick();
		follow(shelf, SetActivity.class);
		search(shelf, "苏云");
		waitForShelves(shelf, "4,5");
		// a search rebuilds the shelves without the bar: pull it down again
		drag(list, 300);
		drag(list, 300);
		search(shelf, "回声");
		waitForShelves(shelf, "7");
	}

	/**
	 * Types the word into the input inside the search bar and presses its search button; the bar
	 * must be pulled down first.
	 */
	private static void search(MyAlbumActivity shelf, String word) {
		View bar = shelf.findViewById(R.id.widget_myalbum_search_text);
		((EditText) bar.findViewById(R.id.widget_et_input_text)).setText(word);
		shelf.findViewById(R.id.widget_myalbum_search_btn).performClick();
	}

	@Test
	public void logoutAndLoginRebuildTheShelvesForTheNewAccount() throws Exception {
		userWith(2, 3);
		MyAlbumActivity shelf = start(MyAlbumActivity.class);
		waitForShelves(shelf, "2,3");
		// the shelf pauses under settings and login, and still hears of the changes
		getInstrumentation().callActivityOnPause(shelf);
		SetActivity set = start(SetActivity.class);
		// Cancelling on the settings screen logs out: the login row shows and the mail row hides,
		// and the paused shelf falls back to the placeholder.
		set.findViewById(R.id.activity_set_cancle_btn).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.activity_set_login_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.activity_set_mail_yy_layout).getVisibility());
		waitForShelves(shelf, "empty");

		set.findViewById(R.id.activity_set_login_layout).performClick();
		LoginActivity login = follow(set, LoginActivity.class);
		// The first login button is pressed before the fields are filled and the second one
		// submits them.
		login.findViewById(R.id.activity_login_login_btn).performClick();
		((EditText) login.findViewById(R.id.activity_login_username_text).findViewById(R.id.widget_et_input_text)).setText("test@example.com");
		((EditText) login.findViewById(R.id.activity_login_password_text).findViewById(R.id.widget_et_input_text)).setText("123456");
		login.findViewById(R.id.activity_login_login2_btn).performClick();
		// The new account's one album shows on the shelf, and the login screen finishes.
		waitForShelves(shelf, "1");
		assertTrue(login.isFinishing());
		// back on the shelf, which hears each broadcast once
		getInstrumentation().callActivityOnResume(shelf);
		// After the pause and resume, exactly one receiver must answer the "MyAlbumActivity"
		// action, so resuming does not register a second.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("MyAlbumActivity")).size());
	}
}
