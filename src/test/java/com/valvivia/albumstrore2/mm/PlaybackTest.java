/*
 * Checks playback of a bought album against the album service replacement, driving the shelf,
 * content, now-playing and share activities under Robolectric. openAlbum creates a buyer, opens
 * album 2 and builds MusicService from the intent the shelf started. ShadowMediaPlayer hooks fill
 * the shared player and starts fields: each time a player is given one of the three cached track
 * files, the test records the track number, the bytes on disk at that moment and whether it ran on
 * the main thread. starts(...) runs an action and waits until a new record appears and the player
 * is playing. Tests then advance the player's clock with playTo.
 */
package com.valvivia.albumstrore2.mm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrelix.albumstore2.service.AccessTokenKeeper;
import com.ralrelix.albumstore2.service.MusicBinder;
import com.ralrelix.albumstore2.service.MusicService;
import com.ralrelix.albumstore2.service.PlayKeeper;
import com.ralrelix.albumstore2.service.WebService;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playback, now playing with lyrics, and share, from a bought album's content page. */
public class PlaybackTest extends AppTestBase {

	/**
	 * The text colour that marks a lit lyric row; lit(...) compares each row's colour to it
	 * exactly.
	 */
	private static final int LIT = Color.argb(255, 102, 204, 255);

	/** Album 2 (远行, 林晓川, three tracks) as the service gives it to its buyer. */
	private String[] urls = new String[3];
	/**
	 * Track durations in seconds from the service, indexed by track number minus one; the media
	 * info provider turns them into milliseconds.
	 */
	private int[] seconds = new int[3];
	/**
	 * The buyer's cache folder for album 2, ending in a slash so file names such as 2_1.mp3 can be
	 * appended directly.
	 */
	private String dir;
	/**
	 * Built by the test, not by Robolectric, so one test can call onBind on it directly.
	 */
	private MusicService service;
	/** The player MusicBinder makes, and each track it was given: {track, bytes on disk, 1 if on the main thread}. */
	private MediaPlayer player;
	/**
	 * Synchronized because the media info provider may run off the main thread, which is what the
	 * third field of each record reports.
	 */
	private final List<long[]> starts = Collections.synchronizedList(new ArrayList<long[]>());

	@Before
	public void setUpPlayer() {
		// Each new MediaPlayer replaces the field, so player is always the latest one made.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		// the host's part: the shadow plays nothing, so it is told each track's duration
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// Only cache files named 2_1.mp3 to 2_3.mp3 are matched, so a source is recognised
			// only when it is the local file and not a URL.
			for (int n = 1; n <= 3; n++) {
				File f = new File(dir + "2_" + n + ".mp3");
				if (ds.equals(DataSource.toDataSource(f.getPath()))) {
					// f.length() taken here shows how much of the download existed when playback
					// was handed the file.
					starts.add(new long[] { n, f.length(), Looper.myLooper() == Looper.getMainLooper() ? 1 : 0 });
					// Duration in milliseconds and a preparation delay of 0, so the shadow
					// prepares at once.
					return new ShadowMediaPlayer.MediaInfo(seconds[n - 1] * 1000, 0);
				}
			}
			// Any other source gets no media info and leaves starts unchanged.
			return null;
		});
	}

	/** A new user buys album 2 and opens it from the shelf, whose onResume starts MusicService. */
	private AlbumActivity openAlbum() throws Exception {
		String yid = newUser();
		new WebService().buyAlbum(2, yid);
		// Queried as the buyer, so the paths are the ones this account may fetch.
		JSONArray tracks = new WebService().queryMusics(2, yid);
		for (int i = 0; i < 3; i++) {
			urls[i] = tracks.getJSONObject(i).getString("path");
			seconds[i] = tracks.getJSONObject(i).getInt("duration");
		}
		dir = "/sdcard/AlbumStore2/album/" + yid + "/2/music/";
		MyAlbumActivity shelf = start(MyAlbumActivity.class);
		// The shelf only asks for the service; Robolectric does not run it, so the test creates it
		// from that same intent.
		service = Robolectric.buildService(MusicService.class, shadowOf(shelf).getNextStartedService()).create().get();
		View slot = shelf.findViewById(R.id.widget_shelf_1_layout);
		// The shelf fills its slot asynchronously, so the click must wait for it.
		waitUntil("the album on the shelf", () -> slot.getVisibility() == View.VISIBLE);
		slot.performClick();
		AlbumActivity album = follow(shelf, AlbumActivity.class);
		ListView list = (ListView) album.findViewById(R.id.page_ac_listview);
		// All three tracks must be loaded before row(...) can find a play button by index.
		waitUntil("the tracks", () -> list.getAdapter().getCount() == 3);
		return album;
	}

	private static View row(AlbumActivity album, int i) {
		ListView list = (ListView) album.findViewById(R.id.page_ac_listview);
		// Lays out the list's children so that getChildAt(i) gives row i.
		shadowOf(list).populateItems();
		return list.getChildAt(i).findViewById(R.id.item_tm_play_btn);
	}

	private PlayingActivity nowPlaying(AlbumActivity album) {
		album.findViewById(R.id.activity_album_playing_btn).performClick();
		return follow(album, PlayingActivity.class);
	}

	/** Does action and waits until the player starts track n; gives what it recorded then. */
	private long[] starts(Runnable action, int n) throws Exception {
		// Records made before the action are ignored, so an earlier track cannot satisfy the wait.
		int before = starts.size();
		action.run();
		// A new record alone is not enough: the player must also be playing.
		waitUntil("track " + n + " plays", () -> starts.size() > before && player.isPlaying());
		// The last record is checked, so if several starts happen only the final track counts.
		long[] s = starts.get(starts.size() - 1);
		assertEquals(n, s[0]);
		return s;
	}

	private static Runnable click(View v) {
		return () -> v.performClick();
	}

	private static Runnable click(PlayingActivity p, int id) {
		return click(p.findViewById(id));
	}

	/** Lets the player's clock run until it has played ms of its track. */
	private void playTo(int ms) {
		// Moves the clock by the gap still to play; at position 1200 with ms 3499 it idles 2299
		// ms.
		idleFor(ms - player.getCurrentPosition());
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private void waitForFile(int n) throws Exception {
		// The server's content length is the size a finished download must reach.
		long size = new URL(urls[n - 1]).openConnection().getContentLengthLong();
		waitUntil("track " + n + " downloaded", () -> new File(dir + "2_" + n + ".mp3").length() == size);
	}

	private static int icon(PlayingActivity p, int id) {
		// The button's background resource id identifies which icon it shows.
		return shadowOf(p.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playingDownloadsToTheAccountCacheStartsAfter200000BytesAndReportsProgress() throws Exception {
		AlbumActivity album = openAlbum();
		// Row index 1 is track 2.
		long[] s = starts(click(row(album, 1)), 2);
		assertTrue("bytes at start: " + s[1], s[1] >= 200000);
		waitForFile(2);
		// The finished cache file must match the server's bytes exactly.
		assertArrayEquals(fetch(urls[1]), Files.readAllBytes(new File(dir + "2_2.mp3").toPath()));

		assertFalse(PlayKeeper.readIsLastPlay(app));
		PlayingActivity playing = nowPlaying(album);
		// Opening now playing is what sets the last-play flag.
		assertTrue(PlayKeeper.readIsLastPlay(app));
		// progress every 500 ms: whatever the phase, the last report is less than 500 ms old
		SeekBar seekbar = (SeekBar) playing.findViewById(R.id.activity_playing_seekbar);
		// Track 2 lasts 201 s, so this is 100999 ms; the last report lies at or after 100500, and
		// 100500 × 100 / 201000 gives 50.
		playTo(seconds[1] * 500 + 499);
		assertEquals(50, seekbar.getProgress());
	}

	@Test
	public void nowPlayingButtonsPauseResumeMoveWrappingAndCycleTheModel() throws Exception {
		AlbumActivity album = openAlbum();
		starts(click(row(album, 2)), 3);
		PlayingActivity p = nowPlaying(album);
		assertEquals(R.drawable.btn_pause, icon(p, R.id.activity_playing_play_btn));
		assertEquals(R.drawable.btn_loop, icon(p, R.id.activity_playing_model_btn));

		p.findViewById(R.id.activity_playing_play_btn).performClick();
		idle();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_play, icon(p, R.id.activity_playing_play_btn));
		p.findViewById(R.id.activity_playing_play_btn).performClick();
		idle();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.btn_pause, icon(p, R.id.activity_playing_play_btn));

		// Next from track 3 wraps to track 1.
		starts(click(p, R.id.activity_playing_next_btn), 1);
		assertEquals("1/3", text(p, R.id.activity_playing_index_text));
		assertEquals("远行", text(p, R.id.activity_playing_title_text));
		// Previous from track 1 wraps to track 3.
		starts(click(p, R.id.activity_playing_previos_btn), 3);
		assertEquals("3/3", text(p, R.id.activity_playing_index_text));
		starts(click(p, R.id.activity_playing_previos_btn), 2);
		assertEquals("2/3", text(p, R.id.activity_playing_index_text));

		// One click each moves loop to single, single to random, and random back to loop.
		for (int drawable : new int[] { R.drawable.btn_single, R.drawable.btn_random, R.drawable.btn_loop }) {
			p.findViewById(R.id.activity_playing_model_btn).performClick();
			idle();
			assertEquals(drawable, icon(p, R.id.activity_playing_model_btn));
		}
	}

	@Test
	public void aCallPausesUntilItEndsAndAFinishedTrackMovesOnByTheModel() throws Exception {
		AlbumActivity album = openAlbum();
		starts(click(row(album, 0)), 1);
		waitForFile(1);
		PlayingActivity p = nowPlaying(album);

		// The call state is set on the service's telephony manager, so only the service's listener
		// sees it.
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a ringing and an answered call must pause, and going idle must resume.
		for (int call : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			shadowOf(tm).setCallState(call);
			idle();
			assertFalse(player.isPlaying());
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
			idle();
			assertTrue(player.isPlaying());
		}

		// In loop mode, playing track 1 to its end starts track 2.
		starts(() -> playTo(seconds[0] * 1000), 2);
		assertEquals("2/3", text(p, R.id.activity_playing_index_text));
		// One click from loop selects single, so finishing track 2 replays track 2.
		p.findViewById(R.id.activity_playing_model_btn).performClick();
		// Waiting for the full file first keeps the end of the track from being cut short by a
		// partial download.
		waitForFile(2);
		starts(() -> playTo(seconds[1] * 1000), 2);
		assertEquals("2/3", text(p, R.id.activity_playing_index_text));
	}

	@Test
	public void nowPlayingShowsTheTrackTheListTheMirroredCoverAndLyricsHalfASecondEarly() throws Exception {
		AlbumActivity album = openAlbum();
		starts(click(row(album, 0)), 1);
		PlayingActivity p = nowPlaying(album);
		assertEquals("远行", text(p, R.id.activity_playing_title_text));
		assertEquals("林晓川", text(p, R.id.activity_playing_singername_text));
		// The album name is shown in book-title marks.
		assertEquals("《远行》", text(p, R.id.activity_playing_albumname_text));
		assertEquals("1/3", text(p, R.id.activity_playing_index_text));

		ImageView cover = (ImageView) p.findViewById(R.id.activity_playing_bg_img);
		waitUntil("the cover", () -> cover.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertEquals(asList(300, 600), asList(b.getWidth(), b.getHeight()));

		p.findViewById(R.id.activity_playing_list_btn).performClick();
		ListView list = (ListView) p.findViewById(R.id.activity_playing_listview);
		waitUntil("the list", () -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals(asList("1.远行", "2.小站", "3.归途"), column(list, R.id.item_lm_name_text));
		// Durations are shown as mm:ss, so 260 s becomes 04:20.
		assertEquals(asList("04:20", "03:21", "03:53"), column(list, R.id.item_lm_time_text));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_lm_voice_img).getVisibility());
		// Item position 2 is track 3; the playing marker must move from row 0 to row 2.
		starts(() -> shadowOf(list).performItemClick(2), 3);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_lm_voice_img).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_lm_voice_img).getVisibility());
		assertEquals("3/3", text(p, R.id.activity_playing_index_text));
		assertEquals("归途", text(p, R.id.activity_playing_title_text));

		// lines every 4 s after the title line; a line lights from half a second before its time
		ViewGroup scrollWidget = (ViewGroup) p.findViewById(R.id.activity_playing_scrollwidget);
		// The lyric rows sit three levels inside the scroll widget's second page.
		ViewGroup lrc = (ViewGroup) ((ViewGroup) ((ViewGroup) scrollWidget.getChildAt(1)).getChildAt(0)).getChildAt(0);
		waitUntil("the lyrics", () -> lrc.getChildCount() == 26);
		// Row 10 holds the title line, which precedes the timed lines.
		assertEquals("归途", ((TextView) lrc.getChildAt(10)).getText().toString());
		// The first timed line is at 4 s and lights from 3500 ms, so nothing is lit at 3499.
		playTo(3499);
		assertEquals(asList(), lit(lrc));
		playTo(3999);
		assertEquals(asList("清晨的风吹过窗台"), lit(lrc));
		// At 8200 ms only the line due at 8 s is lit; the one before goes dark.
		playTo(8200);
		assertEquals(asList("我听见远处的歌"), lit(lrc));
		SeekBar seekbar = (SeekBar) p.findViewById(R.id.activity_playing_seekbar);
		// Reports come every 500 ms, so the bar shows 8000 ms: 8000 × 100 / 233000 gives 3.
		assertEquals(8000 * 100 / (seconds[2] * 1000), seekbar.getProgress());

		// next and back at once, then back from another screen: the rows stay those of the track
		p.findViewById(R.id.activity_playing_next_btn).performClick();
		// The next click is not awaited, so previous follows at once and track 3 must end up
		// playing.
		starts(click(p, R.id.activity_playing_previos_btn), 3);
		lyricsOnce(lrc);
		// Pausing and resuming must not load the lyrics a second time.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(p);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(p);
		idle();
		lyricsOnce(lrc);
	}

	/** Track 3's lyrics, after the loaders have had time to add any more rows. */
	private static void lyricsOnce(ViewGroup lrc) throws Exception {
		// At least 26 rows with the title at row 10 means track 3's lyrics are in place.
		waitUntil("the lyrics", () -> lrc.getChildCount() >= 26 && "归途".equals(((TextView) lrc.getChildAt(10)).getText().toString()));
		// A second of looper time gives any duplicate loader the chance to add rows before the
		// count is checked.
		settle(1000);
		assertEquals(26, lrc.getChildCount());
	}

	private static List<String> lit(ViewGroup lrc) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lrc.getChildCount(); i++) {
			TextView tv = (TextView) lrc.getChildAt(i);
			if (tv.getCurrentTextColor() == LIT) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void shareAuthorizesOnceKeepsTheTokenAndPostsWithIt() throws Exception {
		AlbumActivity album = openAlbum();
		row(album, 0).performClick();
		idle();
		PlayingActivity p = nowPlaying(album);
		// No token exists before the first share, so the first round must authorize.
		assertNull(AccessTokenKeeper.readAccessToken(app));
		String token = null;
		// The second round must reuse the token kept by the first.
		for (int i = 0; i < 2; i++) {
			p.findViewById(R.id.activity_playing_share_btn).performClick();
			ShareActivity share = follow(p, ShareActivity.class);
			assertEquals("我正在用淘唱片听 林晓川 的《远行》", text(share, R.id.activity_share_edit_text));
			share.findViewById(R.id.activity_share_send_btn).performClick();
			// The share screen finishes only after the post completes.
			waitUntil("the post", () -> share.isFinishing());
			assertEquals("分享成功", toast());
			Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(app);
			assertNotNull(kept);
			assertTrue(kept.isSessionValid());
			if (token != null) {
				assertEquals("the second share authorized again", token, kept.getToken());
			}
			token = kept.getToken();
		}
	}

	@Test
	public void aCompleteCachedTrackPlaysAtOnceAndAnIncompleteOneIsDownloadedAgain() throws Exception {
		AlbumActivity album = openAlbum();
		new File(dir).mkdirs();
		// Both files are fetched from the server first, so the test can compare them with what
		// ends up on disk.
		byte[] one = fetch(urls[0]);
		byte[] two = fetch(urls[1]);
		try (FileOutputStream out = new FileOutputStream(dir + "2_1.mp3")) {
			out.write(one);
		}
		try (FileOutputStream out = new FileOutputStream(dir + "2_2.mp3")) {
			// 100000 zero bytes stand for a download that stopped partway.
			out.write(new byte[100000]);
		}
		long[] s = starts(click(row(album, 0)), 1);
		// Track 1 starts from the full file already on disk, with the source set on the main
		// thread.
		assertEquals(asList((long) one.length, 1L), asList(s[1], s[2]));
		s = starts(click(row(album, 1)), 2);
		// More than 200000 bytes means track 2 was downloaded again rather than played from the
		// partial file.
		assertEquals(asList(true, 1L), asList(s[1] >= 200000, s[2]));
		waitForFile(2);
		assertArrayEquals(two, Files.readAllBytes(new File(dir + "2_2.mp3").toPath()));
		// the cached track, played to its end, moves on to the next
		starts(click(row(album, 0)), 1);
		// A track played from the cache still moves on to the next when it ends.
		starts(() -> playTo(seconds[0] * 1000), 2);
	}

	@Test
	public void aSecondTapBeforeTheFirstTrackAnswersPlaysOnlyTheSecondAndStopResumes() throws Exception {
		AlbumActivity album = openAlbum();
		// The first tap is not awaited, so the second comes before track 1 answers.
		row(album, 0).performClick();
		starts(click(row(album, 1)), 2);
		waitForFile(2);
		// Only the second tap's track may be fetched.
		assertFalse("the first tap's track was fetched too", new File(dir + "2_1.mp3").exists());

		// as on a device: a stopped player that is started without being prepared again fails
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The binder from the test-built service drives stop and start directly.
		MusicBinder binder = (MusicBinder) service.onBind(null);
		binder.stop();
		assertFalse(player.isPlaying());
		binder.start();
		assertTrue(player.isPlaying());
	}

	@Test
	public void withNoAlbumHeldNextAndPreviousPlayNothingInAnyModel() throws Exception {
		// Built without an intent and with no album opened, so the service holds no tracks.
		service = Robolectric.buildService(MusicService.class).create().get();
		PlayingActivity p = start(PlayingActivity.class);
		// Three rounds try next and previous in each of the three models.
		for (int model = 0; model < 3; model++) {
			p.findViewById(R.id.activity_playing_next_btn).performClick();
			p.findViewById(R.id.activity_playing_previos_btn).performClick();
			p.findViewById(R.id.activity_playing_model_btn).performClick();
			idle();
		}
		// The play icon remains, so nothing began playing.
		assertEquals(R.drawable.btn_play, icon(p, R.id.activity_playing_play_btn));
	}

	@Test
	public void shuffleOnTheAlbumPlaysItsTracksAtRandom() throws Exception {
		AlbumActivity album = openAlbum();
		starts(click(row(album, 0)), 1);
		PlayingActivity p = nowPlaying(album);
		// Two clicks move the model from loop to single and then to random.
		p.findViewById(R.id.activity_playing_model_btn).performClick();
		p.findViewById(R.id.activity_playing_model_btn).performClick();
		idle();
		assertEquals(R.drawable.btn_random, icon(p, R.id.activity_playing_model_btn));
		// Track 1 is already playing, so the loop ends as soon as any other track is seen.
		Set<Integer> seen = new HashSet<Integer>(asList(1));
		for (int i = 0; i < 20 && seen.size() < 2; i++) {
			int before = starts.size();
			// Next and previous alternate, so both buttons are exercised in random mode.
			p.findViewById(i % 2 == 0 ? R.id.activity_playing_next_btn : R.id.activity_playing_previos_btn).performClick();
			waitUntil("a track plays", () -> starts.size() > before && player.isPlaying());
			int n = (int) starts.get(starts.size() - 1)[0];
			// The index text must follow whichever track was chosen.
			assertEquals(n + "/3", text(p, R.id.activity_playing_index_text));
			seen.add(n);
		}
		assertEquals(2, seen.size());
	}
}
