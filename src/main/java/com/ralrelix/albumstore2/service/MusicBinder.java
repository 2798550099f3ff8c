package com.ralrelix.albumstore2.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralrelix.albumstore2.lite.AccountLite;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ralrelix.util.DownUtil;
import org.ralrelix.util.HttpUtil;

public class MusicBinder extends Binder {
	private MediaPlayer player;
	private boolean isplay;// whether currently playing
	private boolean lastPlay;// whether a track has been loaded and played
	private DownUtil progress;
	private int playmodel = 0;// 0: in order, 1: repeat one, 2: shuffle
	private PlayOver over;
	private String yoyorockid;
	private String PATH_CACHE_MUSIC = null;
	private int requests;// counts play() calls; only the reply to the latest one is played

	public MusicBinder(Context basecontext, PlayOver over) {
		this.over = over;
		player = new MediaPlayer();
		AccountLite al = new AccountLite(basecontext);
		yoyorockid = al.getInfo().getYoyorockid();
	}

	public void play(final String url,int albumid) {
		Log.e("","play");
		// A loaded player must be reset before setDataSource can be called again; clearing the
		// listener keeps the old track's completion from triggering the next track.
		if (lastPlay) {
			player.reset();
			player.setOnCompletionListener(null);
			lastPlay = false;
		}
		// Halts the download still running for the previous track; the new track has none yet.
		if (progress != null) {
			progress.pauseDownLoad();
			progress = null;
		}
		isplay = true;
		// The file name is the text after the last slash; "x/a/b.mp3" gives "b.mp3". With no
		// slash, lastIndexOf gives -1 and the whole url is kept.
		int last = url.lastIndexOf("/");
		final String filename = url.substring(last + 1, url.length());
		// The "YYID" account shares one cache folder; any other account gets a folder per account
		// and album.
		if(yoyorockid.equals("YYID")){
			PATH_CACHE_MUSIC = "/sdcard/AlbumStore2/cache/music/" + filename;
		}else{
			PATH_CACHE_MUSIC = "/sdcard/AlbumStore2/album/" + yoyorockid +"/"+albumid+"/music/"+ filename;
		}

		final int request = ++requests;
		// fetch the remote length to decide between the cached file and a fresh download
		new Thread() {
			public void run() {
				try {
					URL httpurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) httpurl
							.openConnection();
					Bundle b = new Bundle();
					b.putInt("MAX_LENGTH", conn.getContentLength());
					conn.disconnect();
					b.putString("HTTP_PATH", url);
					b.putString("FILENAME", filename);
					Message msg = new Message();
					msg.what = request;
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					if (request == requests) {
						isplay = false;
					}
				}
			};
		}.start();
	}

	/**
	 * Created on the thread that builds the binder, so the cache check and the start of playback
	 * run there and not on the network thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply to an earlier play() is dropped: PATH_CACHE_MUSIC already names a later track.
			if (msg.what != requests) {
				return;
			}
			Bundle b = msg.getData();
			File cachemusic = new File(PATH_CACHE_MUSIC);
			int MAX_LENGTH = b.getInt("MAX_LENGTH");
			// The cache is used only if its size equals the server's Content-Length, or the server
			// reports -1 (length unknown), in which case any existing cache file is accepted.
			if (HttpUtil.isLocal(cachemusic) && (cachemusic.length() == MAX_LENGTH||MAX_LENGTH == -1)) {
				playLocal(PATH_CACHE_MUSIC);
			} else {
				playOnline(PATH_CACHE_MUSIC, b.getString("HTTP_PATH"),
						b.getString("FILENAME"));
			}
		};
	};

	private void playOnline(final String localpath, String path, String filename) {
		// Keeps the trailing slash: "/sdcard/m/b.mp3" gives "/sdcard/m/".
		final String lpath = localpath.substring(0,
				localpath.lastIndexOf("/") + 1);
		Log.e("", "path:"+path);
		Log.e("", "localpath:"+localpath);
		progress = new DownUtil();
		progress.addFile(path, lpath, -1L);
		final DownUtil down = progress;
		final Thread load = new Thread() {
			public void run() {
				down.startDownLoad();
			};
		};
		load.start();

		// start playing once enough of the file has been downloaded
		new Thread() {
			public void run() {
				// Polls once a second and plays the partial file after 200000 bytes, or the file as
				// it is once a shorter download has ended; playLocal then runs on the handler's
				// thread, as play() does, unless another track or stop() has halted this download.
				while (down.downLoadSize < 200000L && load.isAlive()) {
					isleep(1000);
				}
				handler.post(new Runnable() {
					public void run() {
						if (progress == down && down.getDownLoadState() != DownUtil.PAUSE) {
							playLocal(localpath);
						}
					}
				});
			};
		}.start();
	}

	private void playLocal(String path) {
		Log.e("", "playLocal");
		try {
			player.setOnCompletionListener(completeListen);
			player.setDataSource(path);
			player.prepare();
			player.start();
			// Set only after start succeeds, so if it fails start() stays a no-op.
			lastPlay = true;
		} catch (Exception e) {
			e.printStackTrace();
			// back to idle, so the next track can be given to the player
			player.reset();
			isplay = false;
		}
	}

	/**
	 * Resumes playback
	 */
	public void start() {
		Log.e("", "start");
		if (player != null) {
			if (lastPlay) {
				player.start();
				isplay = true;
			}
		}
	}

	/**
	 * Stops playback
	 */
	public void stop() {
		Log.e("", "stop");
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
				try {
					// a stopped player must be prepared again before start() can resume it
					player.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					lastPlay = false;
				}
			}
		}
		if(progress != null){
			progress.pauseDownLoad();
		}
		isplay = false;
	}

	/**
	 * Pauses playback
	 */
	public void pause() {
		Log.e("", "pause");
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				isplay = false;
			}
		}
	}

	/**
	 * 销毁MediaPlayer
	 */
	public void destory() {
		Log.e("", "destory");
		if (player != null) {
			player.stop();
			player.reset();
		}
		if(progress != null){
			progress.pauseDownLoad();
		}
		isplay = false;
		lastPlay = false;
	}

	/**
	 * 是否在播放
	 * 
	 * @return
	 */
	public boolean isplay() {
		return isplay;
	}

	/**
	 * 是否播放过
	 * 
	 * @return
	 */
	public boolean isLastPlay() {
		return lastPlay;
	}

	/**
	 * 获取当前的进度
	 * 
	 * @return
	 */
	public int getCurrentDuration() {
		// In milliseconds.
		return player.getCurrentPosition();
	}

	/**
	 * 设置播放模式
	 * 
	 * @param model
	 */
	public void setPlayModel(int model) {
		playmodel = model;
	}

	/**
	 * 获取播放模式
	 * 
	 * @return
	 */
	public int getPlayModel() {
		return playmodel;
	}

	/**
	 * 睡眠方法
	 * 
	 * @param time
	 */
	private void isleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放完毕的监听
	 */
	private MediaPlayer.OnCompletionListener completeListen = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.e("", "onCompletion");
			// Advances once the track's download is complete, so reaching the end of a partial file
			// does not skip the track; a track played from the cache has no download.
			if (progress == null || progress.downLoadSize >= progress.totalSize) {
				isplay = false;
				mp.stop();
				over.nextModel(playmodel);
			}
		}
	};

	/**
	 * Called with the current play model when a track ends.
	 */
	public interface PlayOver {
		/**
		 * 播放完毕回调方法
		 * 
		 * @param model
		 */
		public void nextModel(int model);
	}
}
