/*
 * Shows an album's portrait images as a two-column wall and its MV thumbnails as a list, and sends
 * taps either to viewing or to a buy or login flow. getPortrait fetches portrait data and bitmaps
 * on a worker thread and sorts them into vertical and horizontal lists. putImgWall and the handler
 * then place them into layout1 and layout2 batch by batch on the handler's thread, using vIndex
 * and hIndex as shared cursors. getMv fills layout3 the first time the MV tab is opened. A
 * successful buyAlbum clears and reloads the wall, stores the album through AccountLite and
 * notifies AllAlbumsPage and MusicService.
 */
package com.ralrelix.albumstore2.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.valvivia.albumstrore2.mm.AlbumActivity;
import com.valvivia.albumstrore2.mm.LoginActivity;
import com.valvivia.albumstrore2.mm.ProtraitActivity;
import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Album;
import com.ralrelix.albumstore2.entity.MP;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.MusicService;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.DialogWidget;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.data.Broad;
import org.ralrelix.net.WebException;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.ScreenUtil;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

public class AlbumMvPage extends Page {
	/**
	 * Broadcast types handled in onReceive: BUY_FREE and BUY_ALIPAY act only when their album id
	 * matches this page's album, while PAY_SUC acts without a check.
	 */
	public static final int BUY_FREE = 0;
	public static final int BUY_ALIPAY = 1;
	public static final int PAY_SUC = 2;
	/**
	 * True while the MV tab is showing; the tab listeners test it so a tap on the tab already
	 * shown does nothing.
	 */
	private boolean isMv;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private ProgressBar progress;
	private Button portraitBtn;
	private Button mvBtn;
	private ScrollView portraitScroll;
	private ScrollView mvScroll;
	private AccountLite lite;
	private WebService service;
	private String yoyorockid;
	/**
	 * Portraits whose bitmap is taller than wide. The loader thread appends to it while other
	 * threads read it, and a copy-on-write list lets recycles iterate during those appends.
	 */
	private List<MP> vlist = new CopyOnWriteArrayList<MP>();
	/**
	 * Portraits whose bitmap is at least as wide as tall, squares included.
	 */
	private List<MP> hlist = new CopyOnWriteArrayList<MP>();
	/**
	 * Every fetched portrait in fetch order, including those whose bitmap failed to load; each
	 * MP's index equals its position here, which creatImg passes to ProtraitActivity.
	 */
	private List<MP> list = new LinkedList<MP>();
	/**
	 * Number of entries from vlist and hlist already on the wall, which is also the position of
	 * the next unplaced one.
	 */
	private int vIndex = 0;
	private int hIndex = 0;
	/**
	 * Cancel flags for the two loader loops; onDestory clears them so a running fetch stops before
	 * its next item.
	 */
	private boolean isloading;
	private boolean isMvLoading;
	private DialogWidget dialog;
	protected boolean isBuying;
	private Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			// Keys match sendMessage: the unplaced vertical count, the unplaced horizontal count
			// and the number of rounds.
			final int vCount = msg.getData().getInt("i");
			final int hCount = msg.getData().getInt("j");
			final int multiple = msg.getData().getInt("multiple");
			switch (msg.what) {
			case 0:
				// Pattern 0 finishes the wall. With one list used up, it spills the rest of the
				// other by absolute index, even indices to layout1 and odd to layout2; e.g. vlist
				// size 5 with vIndex 3 puts index 3 left and index 4 right, then vIndex becomes 5.
				if(vCount==0||hCount==0){
					List<MP> list;
					int start;
					if(vCount==0){
						list = hlist;
						start=hIndex;
					}else{
						start=vIndex;
						list = vlist;
					}
					for (int k = start; k < list.size(); k++) {
						(k%2==0?layout1:layout2).addView(creatImg(list.get(k)));
					}
					if(vCount==0)
					hIndex+=(list.size()-start);
					else
					vIndex+=(list.size()-start);
				}else{
					// Both lists still have items: one of each goes side by side, then the rest of
					// vlist (when more than one vertical remains) or else of hlist is spilled from
					// the next position.
					layout1.addView(creatImg(vlist.get(vIndex)));
					layout2.addView(creatImg(hlist.get(hIndex)));
					List<MP> list;
					if(vCount>1){
						list = vlist;
					}else{
						list=hlist;
					}
					int start;
					if(vCount>1){
						start=vIndex;
					}else{
						start=hIndex;
					}
					for (int k = start + 1; k < list.size(); k++) {
						(k%2==0?layout1:layout2).addView(creatImg(list.get(k)));
					}
					if(vCount>1)
						vIndex+=(list.size()-(start+1));
					else
						hIndex+=(list.size()-(start+1));
				}
				break;
			// Per round, layout1 gets two vertical images and layout2 gets one vertical image
			// between two horizontal ones. The follow-up counts are the images still unplaced in
			// each list.
			case 1:
				for (int k = 0; k < multiple; k++) {
					layout1.addView(creatImg(vlist.get(vIndex++)));
					layout2.addView(creatImg(hlist.get(hIndex++)));
					layout2.addView(creatImg(vlist.get(vIndex++)));
					layout1.addView(creatImg(vlist.get(vIndex++)));
					layout2.addView(creatImg(hlist.get(hIndex++)));
				}
				putImgWall(vlist.size() - vIndex, hlist.size() - hIndex);
				break;
			// Each round places two vertical and two horizontal images, crossed so each column
			// gets one of each.
			case 2:
				for (int k = 0; k < multiple; k++) {
					layout1.addView(creatImg(vlist.get(vIndex++)));
					layout2.addView(creatImg(hlist.get(hIndex++)));
					layout2.addView(creatImg(vlist.get(vIndex++)));
					layout1.addView(creatImg(hlist.get(hIndex++)));
				}
				putImgWall(vlist.size() - vIndex, hlist.size() - hIndex);
				break;
			// Each round places one vertical and two horizontal images, and rounds alternate which
			// column receives the vertical one.
			case 3:
				for (int k = 0; k < multiple; k++) {
					if (k % 2 == 0) {
						layout1.addView(creatImg(vlist.get(vIndex++)));
						layout2.addView(creatImg(hlist.get(hIndex++)));
						layout2.addView(creatImg(hlist.get(hIndex++)));
					} else {
						layout1.addView(creatImg(hlist.get(hIndex++)));
						layout1.addView(creatImg(hlist.get(hIndex++)));
						layout2.addView(creatImg(vlist.get(vIndex++)));
					}
				}
				putImgWall(vlist.size() - vIndex, hlist.size() - hIndex);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onCreate only inflates the layout; the views are looked up in bindView.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_album_mv);
	}

	/**
	 * Bitmaps still held in vlist and hlist were never handed to a view, since creatImg clears
	 * them, so only those are recycled here.
	 */
	@Override
	public void onDestory() {
		super.onDestory(true);
		recycles(vlist);
		recycles(hlist);
		isloading=isMvLoading=false;
	}

	private void getPortrait(final String yoyorockid) {
		isloading=true;
		startThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					// The progress bar is changed through fhandler because this runs on the worker
					// thread.
					fhandler.setVisibility(View.VISIBLE, progress);
					JSONArray array = service.queryPortrait(
							data.getInt("albumid"), yoyorockid);
					JSONObject obj;
					String url;
					 Bitmap bitmap;	
					MP mp;
					int id;
					// isloading is checked on each pass so onDestory can stop a long download
					// loop.
					for (int i = 0; isloading && i < array.length(); i++) {
						obj = Util.getJsonObject(array, i);
						url = Util.getJsonString(obj, "small_url");
						id = Util.getJsonInt(obj, "id");
						mp = new MP();
						// i equals this MP's position in list, because every item is appended to
						// list below.
						mp.setIndex(i);
						mp.setId(id);
						mp.setUrl(url);
						mp.setPortrait(true);
						// HttpUtil.getBitmap is given the cache directory together with the image
						// URL.
						bitmap=HttpUtil.getBitmap("/sdcard/AlbumStore2/cache/pic/", url);
						mp.setBitmap(bitmap);
						if (Util
								.contains(obj, "medium_url"))
							mp.setMurl(Util.getJsonString(obj,
									"medium_url"));
						if (Util
								.contains(obj, "normal_url"))
							mp.setLurl(Util.getJsonString(obj,
									"normal_url"));
						// An item whose bitmap did not load is marked vertical but kept out of
						// both wall lists, so it appears only in the viewer's list, and creatImg
						// never receives a null bitmap.
						if (bitmap==null) {
							mp.setVertical(true);
						} else if (bitmap.getWidth() < bitmap.getHeight()) {
							mp.setVertical(true);
							vlist.add(mp);
						} else {
							mp.setVertical(false);
							hlist.add(mp);
						}
						list.add(mp);
					}
					if(isloading){
					// The first wall pass gets the full counts; later passes are chained by the
					// handler.
					putImgWall(vlist.size(), hlist.size());
					fhandler.setVisibility(View.GONE, progress);
					isloading=false;
					}else{
						// onDestory ran meanwhile: recycle what was added after its recycles
						recycles(vlist);
						recycles(hlist);
					}
				} catch (WebException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Each thumbnail is downloaded on the worker thread and its view is posted to fhandler one at
	 * a time, so the MV list grows as items arrive.
	 */
	private void getMv(final String yoyorockid) {
		isMvLoading=true;
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					fhandler.setVisibility(View.VISIBLE, progress);
					JSONArray array = service.queryMv(
							data.getInt("albumid"), yoyorockid);
					JSONObject obj;
					String imgurl;
					for (int i = 0; isMvLoading&&i < array.length(); i++) {
						obj = Util.getJsonObject(array, i);
						imgurl = Util.getJsonString(obj, "mv_img_url");
						final Bitmap bm = HttpUtil.getBitmap("/sdcard/AlbumStore2/cache/pic/",
								imgurl);
						// url is captured on each pass so every posted Runnable and click listener
						// keeps its own address.
						final String url = Util.getJsonString(obj, "mv_url");
						fhandler.post(new Runnable() {
							
							@Override
							public void run() {
								layout3.addView(createMVImg(bm, url));
							}
						});
					}
					// The progress bar is hidden even when onDestory ended the loop early.
					fhandler.setVisibility(View.GONE, progress);
				} catch (WebException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void bindData() {
		// The portrait tab starts highlighted, matching isMv being false.
		portraitBtn.setBackgroundColor(Color.WHITE);
		service = new WebService();
		lite = new AccountLite(context);
		// The account id is read once here; onReceive reads it again after a login broadcast.
		yoyorockid = lite.getInfo().getYoyorockid();
		getPortrait(yoyorockid);
	}

	@Override
	public void bindListener() {
		portraitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isMv) {
					portraitBtn.setBackgroundColor(Color.WHITE);
					mvBtn.setBackgroundColor(Color.LTGRAY);
					portraitScroll.setVisibility(View.VISIBLE);
					mvScroll.setVisibility(View.GONE);
					isMv = false;
				}
			}
		});

		mvBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isMv) {
					// MVs are fetched only while layout3 has no children, i.e. on the first switch
					// to this tab.
					if (layout3.getChildCount() == 0)
						getMv(yoyorockid);
					portraitBtn.setBackgroundColor(Color.LTGRAY);
					mvBtn.setBackgroundColor(Color.WHITE);
					portraitScroll.setVisibility(View.GONE);
					mvScroll.setVisibility(View.VISIBLE);
					isMv = true;
				}
			}
		});
	}

	@Override
	public void bindView() {
		layout1 = (LinearLayout) findViewById(R.id.page_av_scroll_layout_1);
		layout2 = (LinearLayout) findViewById(R.id.page_av_scroll_layout_2);
		layout3 = (LinearLayout) findViewById(R.id.page_av_scroll_layout_3);
		progress=(ProgressBar)findViewById(R.id.page_av_progress);
		portraitBtn = (Button) findViewById(R.id.page_av_portrait_btn);
		mvBtn = (Button) findViewById(R.id.page_av_mv_btn);
		portraitScroll = (ScrollView) findViewById(R.id.page_av_portrait_scroll);
		mvScroll = (ScrollView) findViewById(R.id.page_av_mv_scroll);
	}

	/**
	 * Picks one placement pattern from the unplaced counts and posts it; the handler calls back
	 * here with the new remainders until both cursors reach the ends of their lists. Trace v=7,
	 * h=4: 7/3=2, 4/2=2 and 7 is odd, so pattern 1 runs min(2,2)=2 rounds using 6 vertical and 4
	 * horizontal; the callback with (1,0) then falls to pattern 0, which puts the last vertical in
	 * layout1.
	 */
	private void putImgWall(int vCount, int hCount) {
		//-------------------------- 此处应该判断的是没有添加的图片数量大于0操作
		if (vIndex < vlist.size() || hIndex < hlist.size()) {
			if (vCount >= hCount) {
				if (vCount / 3 > 0 && hCount / 2 > 0 && vCount % 2 == 1) {
					sendMessage(vCount, hCount, (vCount / 3 >= hCount / 2) ? hCount / 2
							: vCount / 3, 1);
				} else if (vCount / 2 > 0 && hCount / 2 > 0) {
					// Example v=4, h=2: 4 is even, so pattern 2 runs min(1,2)=1 round, and the
					// follow-up (2,0) spills the last two verticals.
					sendMessage(vCount, hCount, (vCount / 2 >= hCount / 2) ? hCount / 2
							: vCount / 2, 2);
				} else {
					sendMessage(vCount,hCount,0, 0);
				}
			} else {
				// With more horizontals, pattern 3 uses one vertical and two horizontal per round,
				// so rounds are capped by vCount and hCount/2; e.g. v=1, h=5 gives one round, then
				// (0,3) spills three horizontals.
				if (hCount / 2 > 0 && vCount > 0) {
					sendMessage(vCount, hCount,(hCount / 2 >= vCount) ? vCount : hCount / 2, 3);
				} else {
					sendMessage(vCount,hCount, 0, 0);
				}
			}
		}
	}

	/**
	 * Packs the counts into a Message so the placement runs on the handler's thread rather than
	 * the caller's.
	 */
	private void sendMessage(int vCount, int hCount, int multiple, int what) {
		android.os.Message msg = new android.os.Message();
		Bundle data = new Bundle();
		data.putInt("i", vCount);
		data.putInt("j", hCount);
		data.putInt("multiple", multiple);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	/**
	 * Stacks the cover drawable over the thumbnail in a frame as wide as the screen; the click
	 * listener sits on the top view, so a tap anywhere on the frame reaches it.
	 */
	private FrameLayout createMVImg(Bitmap bitmap,final String url) {
		ImageView img=new ImageView(context);
		FrameLayout layout=new FrameLayout(context);
		ImageView src=new ImageView(context);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When buy is above zero the album is owned: PLAY_MUSIC is sent to MusicService,
				// then the local copy under the album's mv folder plays if it exists, otherwise
				// the remote URL.
				int buy = data.getInt("buy");
				if (buy > 0) {
					send(MusicService.class, MusicService.PLAY_MUSIC, 0);
					String locPath="file:///sdcard/AlbumStore2/album/"+
							yoyorockid+"/"+data.getInt("albumid")+"/mv/"+Util.getFileName(url);
					Intent it = new Intent("android.intent.action.VIEW");
					Uri uri;
					if(new File(Uri.parse(locPath).getPath()).exists()){
						 uri = Uri.parse(locPath);
					}else{
						 uri = Uri.parse(url);
					}
					it.setDataAndType(uri, "video/mp4");
					context.startActivity(it);
				} else if(Integer.valueOf(data.getString("price"))==0) {
					// Reached only when the album is not owned; price is stored as a string and
					// parsed, with zero giving the free-album dialog here and any other value the
					// paid one.
					dialog = new DialogWidget(context);
					dialog.show();
					dialog.setTitle("购买专辑");
					dialog.setContent("本专辑为免费专辑,登录后添加至我的专辑,是否添加?");
					dialog.setOnConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// When the id equals "YYID" the user is sent to LoginActivity
									// with the album id and page 2; otherwise the free album is
									// added right away.
									if (yoyorockid.equals("YYID")) {
										Intent intent = new Intent(context,
												LoginActivity.class);
										intent.putExtra("albumid",
												data.getInt("albumid"));
										intent.putExtra("page", 2);
										context.startActivity(intent);
									} else {
										buyAlbum(data.getInt("albumid"),
												yoyorockid);
									}
									dialog.dismiss();
								}
							});
				}else{
					dialog = new DialogWidget(context);
					dialog.show();
					dialog.setTitle("购买专辑");
					dialog.setContent("购买该专辑将通过扣除手机费形式进行付款,需登录后进行付款,是否购买该专辑?");
					dialog.setOnConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Same check as for free albums, but LoginActivity gets page
									// 3, and a user with another id goes on to alipay.
									if (yoyorockid.equals("YYID")) {
										Intent intent = new Intent(context,
												LoginActivity.class);
										intent.putExtra("albumid",
												data.getInt("albumid"));
										intent.putExtra("page", 3);
										context.startActivity(intent);
									} else {
										alipay();
									}
									dialog.dismiss();
								}
							});
				}
			}
		});

		// The width fills the screen; the height comes from Util.getScalePicHeight with 320, 200
		// and that width.
		int w=ScreenUtil.SCREEN_WIDTH;
		int h=Util.getScalePicHeight(320, 200, ScreenUtil.SCREEN_WIDTH);
		
		img.setBackgroundResource(R.drawable.mv_cover);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		src.setImageBitmap(bitmap);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(w,h);
		layout.addView(src,lp);
		layout.addView(img,lp);
		layout.setLayoutParams(params);
		return layout;
	}
	
	/**
	 * Builds one wall tile. When the album is owned, a tap opens ProtraitActivity on the full list
	 * at this item's index; otherwise it shows the same free or paid dialogs as createMVImg.
	 */
	private ImageView creatImg(final MP mp) {
		ImageView img = new ImageView(context);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int buy = data.getInt("buy");
				if (buy > 0) {
					// The whole list is copied so the viewer can page through every portrait,
					// including ones not on the wall.
					MP[] ms = new MP[list.size()];
					list.toArray(ms);
					Intent intent = new Intent(context, ProtraitActivity.class);
					intent.putExtra("mp", ms);
					intent.putExtra("index", mp.getIndex());
					intent.putExtra("albumid", data.getInt("albumid"));
					context.startActivity(intent);
				} else if(Integer.valueOf(data.getString("price"))==0){
					dialog = new DialogWidget(context);
					dialog.show();
					dialog.setTitle("购买专辑");
					dialog.setContent("本专辑为免费专辑,登录后添加至我的专辑,是否添加?");
					dialog.setOnConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (yoyorockid.equals("YYID")) {
										Intent intent = new Intent(context,
												LoginActivity.class);
										intent.putExtra("albumid",
												data.getInt("albumid"));
										intent.putExtra("page", 2);
										context.startActivity(intent);
									} else {
										buyAlbum(data.getInt("albumid"),
												yoyorockid);
									}
									dialog.dismiss();
								}
							});
				}else{
					dialog = new DialogWidget(context);
					dialog.show();
					dialog.setTitle("购买专辑");
					dialog.setContent("购买该专辑将通过扣除手机费形式进行付款,需登录后进行付款,是否购买该专辑?");
					dialog.setOnConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (yoyorockid.equals("YYID")) {
										Intent intent = new Intent(context,
												LoginActivity.class);
										intent.putExtra("albumid",
												data.getInt("albumid"));
										intent.putExtra("page", 3);
										context.startActivity(intent);
									} else {
										alipay();
									}
									dialog.dismiss();
								}
							});
				}
			}
		});
		// Taking the bitmap out of mp hands it to the view, so recycles later skips it and does
		// not free an image still on screen.
		final Bitmap bm = mp.getBitmap();
		mp.setBitmap(null);
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (!mp.isVertical()) {
			// Horizontal images lose 20 pixels on the right: drawing at (0,0) into a bitmap 20
			// pixels narrower clips them, e.g. 200x120 becomes 180x120.
			w = bm.getWidth() - 20;
			Bitmap cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cropped);
			canvas.drawBitmap(bm, 0, 0, null);
			img.setImageBitmap(cropped);
		} else {
			img.setImageBitmap(bm);
		}
		// Tiles are laid out at half the (cropped) bitmap size, e.g. 180x120 gives 90x60.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 2,
				h / 2);
		params.topMargin = 6;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		img.setLayoutParams(params);
		return img;
	}

	/**
	 * Frees the bitmaps still held by the given list; entries already shown on the wall hold null
	 * there.
	 */
	private void recycles(List<MP> list) {
		for (MP m : list)
			if (m.getBitmap() != null)
				m.getBitmap().recycle();
	}

	private void alipay() {
		// The page's context must be an AlbumActivity, which carries out the order.
		AlbumActivity parent = (AlbumActivity) context;
				parent.order();
	}

	/** 购买专辑 */
	private void buyAlbum(final int albumid, final String yoyorockid) {
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					fhandler.setVisibility(View.VISIBLE, progress);
					isBuying = true;
					JSONArray array = service.buyAlbum(albumid, yoyorockid);
					Util.getJsonObject(array, 0);
					buyAlbumHandler(albumid);
				} catch (WebException e) {
					e.printStackTrace();
					// A WebException of type 2 leads to buyAlbumHandler just as success does;
					// other types are only printed.
					switch (e.getType()) {
					case 2:
						buyAlbumHandler(albumid);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Called on the buy worker thread: view changes are posted to fhandler, while lite.addMyAlbum
	 * runs on the calling thread.
	 */
	private void buyAlbumHandler(final int albumid) {
		try {
			// The cursors are reset here, before the posted clear and reload, so placement of the
			// reloaded wall starts from zero.
			vIndex = 0;
			hIndex = 0;
			fhandler.post(new Runnable() {
				@Override
				public void run() {
					vlist.clear();
					hlist.clear();
					list.clear();
					layout1.removeAllViews();
					layout2.removeAllViews();
					// reload only once the old wall is cleared
					getPortrait(yoyorockid);
				}
			});
			lite.addMyAlbum(yoyorockid,albumid, data.getString("artistname"),data.getString("simgurl"),
					data.getString("albumname"), data.getString("albuminfo"),
					data.getInt("mvnum"), data.getString("artisttype"),
					data.getInt("musicnum"), data.getInt("portraitnum"),
					data.getInt("artistid"), data.getString("mimgurl"),
					data.getString("artistinfo"), data.getString("publish"));
			fhandler.post(new Runnable() {
				@Override
				public void run() {
					// buy is set to 1 so taps on tiles open the viewer or the player instead of
					// the dialogs.
					data.putInt("buy", 1);
					fhandler.setVisibility(View.GONE, progress);
					// AllAlbumsPage is told the buy state changed, and MusicService gets an Album
					// built from this page's data.
					send(AllAlbumsPage.class, AllAlbumsPage.CHANGE_ALBUM_BUY_STATE, 0);
					Album album = new Album();
					album.setId(data.getInt("albumid"));
					album.setmImg(data.getString("mimgurl"));
					album.setsImg(data.getString("simgurl"));
					album.setName(data.getString("albumname"));
					album.setSingeName(data.getString("artistname"));
					album.setBuy(data.getInt("buy") > 0);
					send(MusicService.class, MusicService.BUY_ALBUM,album);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onReceive(Context context, Broad broad) {
		switch(broad.getType()){
		case BUY_FREE:
			// Read again because a login may have changed the account id since bindData.
			yoyorockid = lite.getInfo().getYoyorockid();
			if (data.getInt("albumid") == broad.convertValue(Integer.class)) {
				buyAlbum(data.getInt("albumid"), yoyorockid);
			}
			break;
		case BUY_ALIPAY: 
			yoyorockid = lite.getInfo().getYoyorockid();
			if (data.getInt("albumid") == broad.convertValue(Integer.class)) {
				alipay();
			}
			break;
		case PAY_SUC:
			// After payment success the current album is bought without comparing any album id.
			buyAlbum(data.getInt("albumid"), yoyorockid);
			break;
		default:
			break;
		}
	}
}
