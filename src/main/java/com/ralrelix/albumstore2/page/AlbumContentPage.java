/*
 * Album detail page driven by the Bundle it was started with. bindData copies that Bundle into an
 * Album, fills the text views and starts a background query for the track list and cover. A
 * purchase goes through a confirm dialog to login, a free add or the activity's paid order, and
 * each success path ends in buyAlbumHandler, which saves the album locally, queries the tracks
 * again and broadcasts the change. Downloading fetches one zip per album with DownUtil and unzips
 * it. The Bundle's buy entry, not Album.isBuy, decides what the buttons show, so both are updated
 * together.
 */
package com.ralrelix.albumstore2.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.AlbumActivity;
import com.valvivia.albumstrore2.mm.LoginActivity;
import com.valvivia.albumstrore2.mm.MyAlbumActivity;
import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.adapter.TryMusicAdapter;
import com.ralrelix.albumstore2.entity.Album;
import com.ralrelix.albumstore2.entity.Music;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.MusicService;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.DialogWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.data.Broad;
import org.ralrelix.net.WebException;
import org.ralrelix.util.DownUtil;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.LocalUtil;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

/**
 * 专辑内容页：封面、专辑信息、曲目（试听）、购买与下载
 * 接收广播：0 播放状态{state, album}，3 登录完成后购买(albumid)，4 计费成功后购买
 */
public class AlbumContentPage extends Page {
	/**
	 * Broadcast type codes switched on in onReceive; senders must use these values.
	 */
	public static final int PLAY_STATE = 0;
	public static final int LOGIN_BUY = 3;
	public static final int PAY_SUC = 4;
	private ImageView titleImg;
	private TextView albumNameText, singerNameText, releaseText, musicText, mvText,
			protraitText, infoText, albumSizeText;
	private ListView listview;
	private Button buyBtn, downloadBtn;
	private View downloadLayout;
	private SeekBar seekbar;
	private ProgressBar progress;
	private WebService service;
	private AccountLite lite;
	/**
	 * Current user's id. It is also part of the download folder path, and the LOGIN_BUY case reads
	 * it again after a login.
	 */
	private String yoyorockid;
	private Album album;
	private TryMusicAdapter adapter;
	private DialogWidget dialog;
	/**
	 * Non-null while a download is set up or running, which stops the button from starting a
	 * second one. It is reset to null on low space, on a web error and after completion.
	 */
	private DownUtil downUtil;
	/** 刚购买，曲目重新取得后通知播放服务 */
	private boolean isBought;

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_album_content);
	}

	@Override
	public void onDestory() {
		super.onDestory(true);
	}

	@Override
	public void bindView() {
		titleImg = (ImageView) findViewById(R.id.page_ac_title_img);
		albumNameText = (TextView) findViewById(R.id.page_ac_albumname_text);
		singerNameText = (TextView) findViewById(R.id.page_ac_singername_text);
		releaseText = (TextView) findViewById(R.id.page_ac_release_text);
		musicText = (TextView) findViewById(R.id.page_ac_music_text);
		mvText = (TextView) findViewById(R.id.page_ac_mv_text);
		protraitText = (TextView) findViewById(R.id.page_ac_protrait_text);
		infoText = (TextView) findViewById(R.id.page_ac_info_text);
		albumSizeText = (TextView) findViewById(R.id.page_ac_albumsize_text);
		listview = (ListView) findViewById(R.id.page_ac_listview);
		buyBtn = (Button) findViewById(R.id.page_ac_buy_btn);
		downloadBtn = (Button) findViewById(R.id.page_ac_download_btn);
		downloadLayout = findViewById(R.id.page_ac_download_layout);
		seekbar = (SeekBar) findViewById(R.id.page_ac_download_seekbar);
		progress = (ProgressBar) findViewById(R.id.page_ac_progress);
	}

	@Override
	public void bindData() {
		service = new WebService();
		lite = new AccountLite(context);
		// Read once here; later it changes only in the LOGIN_BUY case.
		yoyorockid = lite.getInfo().getYoyorockid();
		album = new Album();
		album.setId(data.getInt("albumid"));
		album.setName(data.getString("albumname"));
		album.setSingeName(data.getString("artistname"));
		album.setmImg(data.getString("mimgurl"));
		album.setsImg(data.getString("simgurl"));
		// Any positive buy value counts as bought. The Bundle entry itself is what showBuyState
		// and the buy button read.
		album.setBuy(data.getInt("buy") > 0);
		// -1, so no row shows as playing until the service reports this album.
		album.setIndex(-1);
		albumNameText.setText(data.getString("albumname"));
		singerNameText.setText(data.getString("artistname"));
		releaseText.setText(data.getString("publish"));
		musicText.setText(data.getInt("musicnum") + "");
		mvText.setText(data.getInt("mvnum") + "");
		protraitText.setText(data.getInt("portraitnum") + "");
		infoText.setText(data.getString("albuminfo"));
		adapter = new TryMusicAdapter(context, album);
		listview.setAdapter(adapter);
		showBuyState();
		// Buttons reflect the Bundle at once; the track list and cover fill in when the background
		// query returns.
		queryMusics();
	}

	@Override
	public void bindListener() {
		buyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Already bought: the button only shows its state and opens no dialog.
				if (data.getInt("buy") > 0) {
					return;
				}
				// price must be a whole-number string; only a value of 0 takes the free path.
				final boolean isFree = Integer.valueOf(data.getString("price")) == 0;
				dialog = new DialogWidget(context);
				dialog.show();
				dialog.setTitle("购买专辑");
				dialog.setContent(isFree ? "本专辑为免费专辑,登录后添加至我的专辑,是否添加?"
						: "购买该专辑将通过扣除手机费形式进行付款,需登录后进行付款,是否购买该专辑?");
				dialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An id of YYID sends the user to LoginActivity with the album id and page
						// 1, and the purchase continues in the LOGIN_BUY case. Otherwise a free
						// album is added directly, and a paid one goes to the activity's billing,
						// which finishes in the PAY_SUC case.
						if (yoyorockid.equals("YYID")) {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("albumid", data.getInt("albumid"));
							intent.putExtra("page", 1);
							context.startActivity(intent);
						} else if (isFree) {
							buyAlbum();
						} else {
							((AlbumActivity) context).order();
						}
						dialog.dismiss();
					}
				});
			}
		});
		downloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts only when no download is running and the music folder is not already
				// complete.
				if (downUtil == null && !LocalUtil.isDownComplete(albumDir() + "music/")) {
					downloadAlbum();
				}
			}
		});
	}

	private String albumDir() {
		// One folder per user and album: user abc and album 12 give
		// /sdcard/AlbumStore2/album/abc/12/. The zip lands here and unpacks into its music/
		// subfolder.
		return "/sdcard/AlbumStore2/album/" + yoyorockid + "/" + data.getInt("albumid") + "/";
	}

	/** 已购买显示“已购买”和下载栏，未购买显示价格 */
	private void showBuyState() {
		if (data.getInt("buy") > 0) {
			buyBtn.setText("已购买");
			downloadLayout.setVisibility(View.VISIBLE);
			// Bar and label show finished only when the music folder is already complete;
			// otherwise they keep their current state.
			if (LocalUtil.isDownComplete(albumDir() + "music/")) {
				downloadBtn.setText(R.string.load_over);
				seekbar.setProgress(100);
			}
		} else {
			// A price of "0" shows the free label, and any other price such as "8" shows ￥8.00.
			buyBtn.setText(data.getString("price").equals("0") ? "免费" : "￥" + data.getString("price") + ".00");
			downloadLayout.setVisibility(View.GONE);
		}
	}

	/** 查询曲目与封面 */
	private void queryMusics() {
		progress.setVisibility(View.VISIBLE);
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a worker thread; each change to the views or the album is posted
					// through fhandler so it happens on the UI thread.
					JSONArray array = service.queryMusics(data.getInt("albumid"), yoyorockid);
					final List<Music> musics = new ArrayList<Music>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = Util.getJsonObject(array, i);
						Music music = new Music();
						// Index follows array order from 0, so it matches the row position in the
						// list.
						music.setIndex(i);
						music.setName(Util.getJsonString(obj, "name"));
						music.setPath(Util.getJsonString(obj, "path"));
						music.setTime(Util.getJsonString(obj, "time"));
						music.setDuration(Util.getJsonInt(obj, "duration"));
						music.setLrc(Util.getJsonString(obj, "lrc"));
						musics.add(music);
					}
					fhandler.post(new Runnable() {
						@Override
						public void run() {
							// The list is swapped in on the UI thread, so the adapter never sees a
							// list that is still being built.
							album.setMusics(musics);
							adapter.notifyDataSetChanged();
							// Set only by buyAlbumHandler. After a purchase the service gets the
							// album again with the new track paths, then a request for the current
							// play state follows.
							if (isBought) {
								isBought = false;
								send(MusicService.class, MusicService.BUY_ALBUM, album);
							}
							// 取得服务当前的播放状态
							send(MusicService.class, MusicService.RESUME_PLAYING_PAGE, 0);
						}
					});
				} catch (WebException e) {
					e.printStackTrace();
					fhandler.toast(context, e.getMsg(), 2000);
				}
				// The cover load and the spinner hiding sit after the try, so they run even when
				// the track query fails.
				fhandler.setImageBitmap(titleImg,
						HttpUtil.getBitmap("/sdcard/AlbumStore2/cache/pic/", data.getString("mimgurl")));
				fhandler.setVisibility(View.GONE, progress);
			}
		});
	}

	/** 购买专辑 */
	private void buyAlbum() {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					fhandler.setVisibility(View.VISIBLE, progress);
					service.buyAlbum(data.getInt("albumid"), yoyorockid);
					buyAlbumHandler();
				} catch (WebException e) {
					e.printStackTrace();
					// 类型2（已购买）与购买成功同样处理
					if (e.getType() == 2) {
						buyAlbumHandler();
					} else {
						// Any other failure only hides the spinner, and the page stays unbought.
						fhandler.setVisibility(View.GONE, progress);
					}
				}
			}
		});
	}

	/** 存入我的专辑，刷新曲目（完整路径），通知商店与书架 */
	private void buyAlbumHandler() {
		// Writes to the local store on the worker thread, before the UI update is posted.
		lite.addMyAlbum(yoyorockid, data.getInt("albumid"), data.getString("artistname"),
				data.getString("simgurl"), data.getString("albumname"), data.getString("albuminfo"),
				data.getInt("mvnum"), data.getString("artisttype"), data.getInt("musicnum"),
				data.getInt("portraitnum"), data.getInt("artistid"), data.getString("mimgurl"),
				data.getString("artistinfo"), data.getString("publish"));
		fhandler.post(new Runnable() {
			@Override
			public void run() {
				// The Bundle flag and the Album flag are set together, and showBuyState must run
				// after them to switch to the bought layout.
				data.putInt("buy", 1);
				album.setBuy(true);
				showBuyState();
				// Tells the next track query to hand the refreshed album to the music service.
				isBought = true;
				queryMusics();
				// Tells the store list to refresh its buy state and the shelf screen to reload.
				send(AllAlbumsPage.class, AllAlbumsPage.CHANGE_ALBUM_BUY_STATE, 0);
				send(MyAlbumActivity.class, MyAlbumActivity.LOGIN_CHANGE, -1);
			}
		});
	}

	/** 下载专辑压缩包，解压到music目录 */
	private void downloadAlbum() {
		final int albumid = data.getInt("albumid");
		downUtil = new DownUtil();
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The space check asks for twice the zip size, room for the zip plus its
					// unpacked files; a 50 MB album needs 100 MB free.
					long size = Util.getJsonLong(Util.getJsonObject(service.getAlbumSize(albumid), 0), "size");
					if (!downUtil.checkSD(size * 2)) {
						fhandler.toast(context, "SD卡空间不足", 2000);
						downUtil = null;
						return;
					}
					String url = Util.getJsonString(Util.getJsonObject(service.queryDownAlbum(albumid, yoyorockid), 0), "url");
					// Local zip path: the album folder plus the file name taken from the URL.
					final String zip = albumDir() + Util.getFileName(url);
					downUtil.addFile(url, albumDir(), size);
					downUtil.setOnDownLoadListener(new DownUtil.OnDownLoadListener() {
						// Last percent reported, so a repeated value causes no UI post and no
						// broadcast.
						private int last = -1;

						@Override
						public void onDownLoading(final int percent) {
							if (percent == last) {
								return;
							}
							last = percent;
							fhandler.post(new Runnable() {
								@Override
								public void run() {
									seekbar.setProgress(percent);
									albumSizeText.setText(percent + "%");
								}
							});
							// Progress also goes to the shelf screen, as the pair [albumid,
							// percent].
							send(MyAlbumActivity.class, MyAlbumActivity.CHANGE_DOWN_PROGRESS, new Object[] { albumid, percent });
						}

						@Override
						public void onComplete(boolean isComplete) {
							// Unzips on the listener's thread, then tells the shelf to hide its
							// progress and posts the button refresh to the UI thread.
							LocalUtil.unZip(zip, albumDir() + "music/");
							send(MyAlbumActivity.class, MyAlbumActivity.HIDE_DOWN_PROGRESS, albumid);
							fhandler.post(new Runnable() {
								@Override
								public void run() {
									// Clearing downUtil lets the download button start a download
									// again.
									downUtil = null;
									showBuyState();
								}
							});
						}
					});
					downUtil.startDownLoad();
				} catch (WebException e) {
					e.printStackTrace();
					downUtil = null;
					fhandler.toast(context, e.getMsg(), 2000);
				}
			}
		});
	}

	@Override
	protected void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
		case PLAY_STATE:
			// values[0] is the play state and values[1] the album the service holds.
			Object[] values = broad.convertValue(Object[].class);
			Album playing = (Album) values[1];
			// The service holds no album, so nothing is marked and the play button stays as it
			// was.
			if (playing == null) {
				break;
			}
			((AlbumActivity) getContext()).setPlayed(true);
			if (playing.getId() == album.getId()) {
				// Only this same album marks a row. State 1 copies the service's index, and any
				// other state clears the mark.
				album.setIndex((Integer) values[0] == 1 ? playing.getIndex() : -1);
				adapter.notifyDataSetChanged();
			}
			break;
		case LOGIN_BUY:
			// Login has just changed the user, so the id is read again before buying.
			yoyorockid = lite.getInfo().getYoyorockid();
			// Acts only when the broadcast is for the album this page shows.
			if (data.getInt("albumid") == broad.convertValue(Integer.class)) {
				if (Integer.valueOf(data.getString("price")) == 0) {
					buyAlbum();
				} else {
					((AlbumActivity) getContext()).order();
				}
			}
			break;
		case PAY_SUC:
			// Billing succeeded, so the server purchase runs without the dialog or the login
			// check.
			buyAlbum();
			break;
		default:
			break;
		}
	}
}
