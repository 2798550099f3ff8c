/*
 * Checks the launch path and that each listed screen can be created under Robolectric. The first
 * test clears ScreenUtil.SCREEN_WIDTH so the launch screen must measure it, follows launch to five
 * help pages clicked through one by one and on to the shelf, then checks that a second launch goes
 * straight to the shelf. The second test starts ten screens with no extras and two with the extras
 * they read.
 */
package com.valvivia.albumstrore2.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrelix.albumstore2.entity.MP;
import com.ralrelix.albumstore2.widget.ScrollWidget;
import com.ralrelix.albumstroe2.util.zhongyin.TuijianMusicActivity;

import org.junit.Test;
import org.ralrelix.util.ScreenUtil;

/** The start, and every screen of the manifest opening with its resources. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsHelpThenShelfAndLaterStartsGoStraightToShelf() throws Exception {
		// Zero here makes the later check prove the launch screen set the width.
		ScreenUtil.SCREEN_WIDTH = 0;
		LaunchActivity launch = start(LaunchActivity.class);
		assertEquals(app.getString(R.string.load_data), text(launch, R.id.activity_launch_load_txt));
		assertTrue(ScreenUtil.SCREEN_WIDTH > 0);
		assertTrue(launch.isFinishing());
		// peekNextStartedActivity leaves the intent queued, so follow can still take it.
		Intent next = shadowOf(launch).peekNextStartedActivity();
		assertTrue(next.getBooleanExtra("isOnce", false));
		HelpActivity help = follow(launch, HelpActivity.class);
		ScrollWidget scroll = (ScrollWidget) help.findViewById(R.id.activity_help_scroll);
		assertEquals(5, scroll.getChildCount());
		for (int i = 0; i < 5; i++) {
			// Nothing may start before each click; the fifth page's click must finish help and
			// start the shelf.
			assertNull(shadowOf(help).peekNextStartedActivity());
			scroll.getChildAt(scroll.getCurrentScreenIndex()).performClick();
		}
		assertTrue(help.isFinishing());
		follow(help, MyAlbumActivity.class);

		// On a second launch the help screens are skipped and follow expects the shelf directly.
		LaunchActivity again = start(LaunchActivity.class);
		follow(again, MyAlbumActivity.class);
	}

	@Test
	public void everyScreenOpens() throws Exception {
		// The album bundle carries the keys the album screen reads, with album 1 free at price
		// "0".
		Bundle album = new Bundle();
		album.putInt("albumid", 1);
		album.putString("albumname", "晨光");
		album.putString("artistname", "林晓川");
		album.putString("price", "0");
		album.putInt("artistid", 1);
		album.putString("mimgurl", "http://127.0.0.1:18181/files/img/c1_300x300.png");
		MP mp = new MP();
		mp.setMurl("http://127.0.0.1:18181/files/img/p_300x450.png");
		Class<?>[] screens = { MainActivity.class, MyAlbumActivity.class, PlayingActivity.class,
				LoginActivity.class, SetActivity.class, PersonInfoActivity.class, ShareActivity.class,
				AboutActivity.class, HelpActivity.class, TuijianMusicActivity.class };
		for (Class<?> c : screens) {
			Activity a = start(c.asSubclass(Activity.class));
			// The class's simple name is the message if a screen has no decor view.
			assertNotNull(c.getSimpleName(), a.getWindow().getDecorView());
		}
		// These two screens need extras, so each is started with its own intent: the "album"
		// bundle, or an MP array and an albumid.
		start(AlbumActivity.class, new Intent(app, AlbumActivity.class).putExtra("album", album));
		start(ProtraitActivity.class, new Intent(app, ProtraitActivity.class)
				.putExtra("mp", new MP[] { mp }).putExtra("albumid", 1));
		// Half a second lets background loads started by these screens run before the test ends.
		settle(500);
	}
}
