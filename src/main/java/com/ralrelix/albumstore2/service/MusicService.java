/*
 * Runs music playback in the background through a MusicBinder, which owns the player and the
 * download. A broadcast receiver registered under this class's simple name takes Broad messages
 * whose type is one of the constants below and turns each into calls on the binder. After each
 * change it broadcasts the new play state and album to PlayingActivity and AlbumContentPage by
 * their simple names. While playing, a handler reposts itself to stream progress. The album field
 * holds the track list and current index; next and previous move that index by the binder's play
 * model, and the binder calls next when a track ends.
 */
package com.ralrelix.albumstore2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valvivia.albumstrore2.mm.PlayingActivity;
import com.ralrelix.albumstore2.entity.Album;
import com.ralrelix.albumstore2.page.AlbumContentPage;

import java.util.Random;

import org.ralrelix.data.Broad;
import org.ralrelix.listener.PhoneCallListener;

public class MusicService extends Service {
	/**
	 * Values of Broad.getType() that the receiver handles; any other value falls to the default
	 * branch and is ignored.
	 */
	public static final int PLAY_MUSIC = 0;
	public static final int PLAY_MUSIC_STILL = 1;
	public static final int PLAY_MUSIC_STILL_INDEX = 2;
	public static final int RESUME_PLAYING_ACTIVITY = 3;
	public static final int RESUME_PLAYING_PAGE = 4;
	public static final int PLAY_MUSIC_NEXT = 5;
	public static final int PLAY_MUSIC_PREVIOUS = 6;
	public static final int CHANGE_PLAY_MODEL = 7;
	public static final int CHANGE_CONTENT_PAGE_STATE = 8;
	public static final int BUY_ALBUM = 9;
	private MusicBinder binder;
	/**
	 * Null until a message that carries an album sets it; its index selects the track that
	 * playMusic hands to the binder.
	 */
	private Album album;
	private TelephonyManager tm;
	private PhoneCallListener phoneCallListener;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Broad data = (Broad) intent.getSerializableExtra("data");
			switch (data.getType()) {
			case PLAY_MUSIC:
				// Acts as a toggle: pause while playing, resume when a track is loaded, otherwise
				// load the sent album.
				if (binder.isplay()) {
					pauseMusic();
					// CHANGE_PLAY_STATE carries 1 for playing and 0 for paused;
					// PLAY_STATE carries {state, album}.
					send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 0);
					send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{0, album});
				} else {
					if(binder.isLastPlay()){
						startMusic();
						send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
						send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
						// Starts the progress loop again, since the handler stops reposting once
						// playback pauses.
						handler.sendEmptyMessage(0);
					}else{
						// A fresh load happens only if an album was set earlier, so with no album
						// yet this message does nothing.
						if (album != null) {
							album = data.convertValue(Album.class);
							playMusic(album);
							send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
							send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
							handler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case PLAY_MUSIC_STILL:
				album = data.convertValue(Album.class);
				playMusic(album);
				send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
				break;
			case PLAY_MUSIC_STILL_INDEX:
				// Changes the track within the current album, so album must already be set.
				int index = data.convertValue(Integer.class);
				album.setIndex(index);
				playMusic(album);
				send(PlayingActivity.class, PlayingActivity.UPDATE, album);
				send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
				send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE,
						new Object[]{binder.isplay() ? 1 : 0, album});
				break;
			case RESUME_PLAYING_ACTIVITY:
				if (album != null) {
					send(PlayingActivity.class, PlayingActivity.RESUME, album);
					handler.sendEmptyMessage(0);
				}
				send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, binder.isplay() ? 1
								: 0);
				if (binder.isplay()) {
					// Only ever stores true here; pausing elsewhere does not clear the stored
					// flag.
					PlayKeeper.keepIsPlay(context, true);
				}
				send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_MODEL, binder.getPlayModel());
				break;
			case RESUME_PLAYING_PAGE:
				if (album != null) {
					send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE,
							new Object[]{binder.isplay() ? 1 : 0, album});
				}
				break;
			case PLAY_MUSIC_NEXT:
				next();
				break;
			case PLAY_MUSIC_PREVIOUS:
				previous();
				break;
			case CHANGE_PLAY_MODEL:
				chgPlayModel();
				send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_MODEL, binder.getPlayModel());
				break;
			case CHANGE_CONTENT_PAGE_STATE:
				Album sentAlbum = data.convertValue(Album.class);
				// For the same album, the same track toggles like PLAY_MUSIC. A different track,
				// or a track that was never loaded, plays the sent album from its index. A
				// different album or no album always plays the sent one.
				if (album != null && album.getId() == sentAlbum.getId()) {
					if (binder.isplay()
							&& sentAlbum.getIndex() == album.getIndex()) {
						pauseMusic();
						send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 0);
						send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{0, album});
					} else {
						if(binder.isLastPlay() && sentAlbum.getIndex() == album.getIndex()){
							startMusic();
							send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
							send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
							handler.sendEmptyMessage(0);
						}else{
							album = data.convertValue(Album.class);
							playMusic(album);
							send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
							send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
							handler.sendEmptyMessage(0);
						}

					}
				} else {
					album = data.convertValue(Album.class);
					playMusic(album);
					send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
					send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
					handler.sendEmptyMessage(0);

				}
				break;
			case BUY_ALBUM:
				Album boughtAlbum = data.convertValue(Album.class);
				if (album != null && boughtAlbum.getId() == album.getId() && boughtAlbum.length() > 0) {
					// After a purchase of the playing album, reloads it but keeps the current
					// track; other albums, and an album sent without its tracks (the MV page's),
					// are ignored.
					int currentIndex = album.getIndex();
					album = data.convertValue(Album.class);
					album.setIndex(currentIndex);
					playMusic(album);
					send(PlayingActivity.class, PlayingActivity.CHANGE_PLAY_STATE, 1);
					send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
					handler.sendEmptyMessage(0);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Each message sends the player position and the track length, both in milliseconds; for
	 * example, a 215 second track gives a total of 215000. It needs album to be set and reposts
	 * every 500 ms only while the binder reports playing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int current = binder.getCurrentDuration();
			int total = album.getNowMusic().getDuration() * 1000;
			send(PlayingActivity.class, PlayingActivity.CHNAGE_PROGRESS, new Object[]{current, total});
			if (binder.isplay()) {
				sendEmptyMessageDelayed(0, 500);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The action equals "MusicService", the name that send() produces when another component
		// targets this class.
		IntentFilter filter = new IntentFilter(this.getClass().getSimpleName());
		registerReceiver(receiver, filter);
		// Calls next for every play model; next reads the model itself, so repeat one replays the
		// same index.
		binder = new MusicBinder(this, new MusicBinder.PlayOver() {

			@Override
			public void nextModel(int model) {
				next();
			}
		});
		tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		phoneCallListener = new PhoneCallListener();
		phoneCallListener.setMusicBinder(binder);
		// Hands the binder to the call listener so phone state changes can act on playback
		// directly.
		tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Drops any queued progress tick so the handler does not run after the service is gone.
		handler.removeMessages(0);
		tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Plays the current track of the album
	 */
	private void playMusic(Album album) {
		binder.play(album.getNowMusic().getPath(),album.getId());
	}

	/**
	 * Pauses the music
	 */
	private void pauseMusic() {
		binder.pause();
	}

	/**
	 * Resumes the music
	 */
	private void startMusic() {
		binder.start();
	}

	/**
	 * Cycles the play model: in order, repeat one, shuffle
	 */
	public void chgPlayModel() {
		int model = binder.getPlayModel();
		// Cycles 0 to 1 to 2 and back to 0.
		if (model == 2) {
			model = 0;
		} else {
			++model;
		}
		binder.setPlayModel(model);
	}

	/**
	 * Next track
	 */
	public void next() {
		int index, nextIndex;
		switch (binder.getPlayModel()) {
		case 0:
			// In order mode it steps forward and wraps the last track to the first; with 5 tracks,
			// index 4 goes to 0 and index 2 goes to 3. A negative index plays nothing.
			if (album != null && album.getIndex() >= 0) {
				index = album.getIndex();
				if (index < album.length() - 1) {
					album.setIndex(++index);
				} else if (index == album.length() - 1) {
					album.setIndex(0);
				}
				playMusic(album);
			}
			break;
		case 1:
			if (album != null) {
				playMusic(album);
			}
			break;
		case 2:
			Random r = new Random();
			// Gives 0 to length-1 and can repeat the current track; with no album or no tracks
			// nothing plays.
			if (album != null && album.length() > 0) {
				nextIndex = r.nextInt(album.length());
				while (nextIndex < 0) {
					nextIndex = r.nextInt(album.length());
				}
				album.setIndex(nextIndex);
				playMusic(album);
			}
			break;
		default:
			break;
		}
		// Sent even when nothing new was played, in which case album may be null.
		send(PlayingActivity.class, PlayingActivity.UPDATE, album);
		send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
	}

	public void previous() {
		int index, nextIndex;
		switch (binder.getPlayModel()) {
		case 0:
			if (album != null && album.getIndex() >= 0) {
				index = album.getIndex();
				// Steps back and wraps the first track to the last; with 5 tracks, index 0 goes to
				// 4.
				if (index > 0) {
					album.setIndex(--index);
				} else if (index == 0) {
					album.setIndex(album.length() - 1);
				}
				playMusic(album);
			}
			break;
		case 1:
			if (album != null) {
				playMusic(album);
			}
			break;
		case 2:
			// Shuffle picks the same way as next, so previous does not return to the earlier
			// track.
			Random r = new Random();
			if (album != null && album.length() > 0) {
				nextIndex = r.nextInt(album.length());
				while (nextIndex < 0) {
					nextIndex = r.nextInt(album.length());
				}
				album.setIndex(nextIndex);
				playMusic(album);
			}
			break;
		default:
			break;
		}
		send(PlayingActivity.class, PlayingActivity.UPDATE, album);
		send(AlbumContentPage.class, AlbumContentPage.PLAY_STATE, new Object[]{1, album});
	}

	/**
	 * Broadcasts a value to the receiver registered under the class's simple name
	 * 
	 * @param type
	 * @param value
	 */
	public void send(Class<?> clazz, int type, Object value) {
		// The intent action is the target's simple name, so only a receiver registered under that
		// name gets it.
		Intent intent = new Intent(clazz.getSimpleName());
		Broad broad = new Broad();
		if (value != null && value.getClass() != null) {
			// Records the value's runtime class so the receiver's convertValue can restore the
			// type; a null value leaves it unset.
			broad.setClazz(value.getClass());
		}
		broad.setType(type);
		broad.setValue(value);
		intent.putExtra("data", broad);
		sendBroadcast(intent);
	}
}
