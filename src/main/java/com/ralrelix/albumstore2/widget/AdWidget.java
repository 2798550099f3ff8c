/*
 * Shows a row of advertised albums in a ScrollWidget with a PageCtrlWidget dot indicator, and
 * opens AlbumActivity for the ad that is tapped. bindData fetches the ads on a background thread,
 * builds one tagged ImageView per entry and hands each to fhandler for adding to scroll. Once all
 * are added, it posts the indicator setup. playScroll runs a second thread that advances the
 * scroll about every seven seconds until isScroll is cleared. A touch on any ad resets the shared
 * count and so delays the next advance. bindView must have set scroll and pageCtrl before either
 * thread uses them.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valvivia.albumstrore2.mm.AlbumActivity;
import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.service.WebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.net.WebException;
import org.ralrelix.util.FHandler;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Widget;

public class AdWidget extends Widget {

	private FHandler fhandler = new FHandler();
	private ScrollWidget scroll;
	private PageCtrlWidget pageCtrl;
	/**
	 * Seconds since the last auto-advance or touch. Both the scroll thread and the touch listeners
	 * write it.
	 */
	private volatile int count;
	/**
	 * Sent as the yoyorockid parameter; setYoyoId must be called before bindData for another value
	 * to be sent.
	 */
	private String yoyorockid = "YYID";
	private volatile boolean isScroll;//判断是否继续播放广告的flag
	
	public AdWidget(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Context context) {
		setContentView(context, R.layout.widget_ad);
	}

	@Override
	public void bindData() {
		// A fresh WebService for each load, so the parameters staged by queryAds belong to this
		// request alone.
		final WebService service = new WebService();
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					JSONArray array = service.queryAds(yoyorockid);
					for(int i=0;i<array.length();i++){
						// Each JSON object yields one bitmap and one Icon, carrying every field
						// the click handler later copies into the Bundle.
						final JSONObject obj = Util.getJsonObject(array, i);
						String imgurl = Util.getJsonString(obj, "img_url");//获得图片地址
						final Bitmap bm = HttpUtil.getBitmap("/sdcard/AlbumStore2/cache/pic/",imgurl);
						final Icon icon = new Icon();//专辑对象
						icon.setSingerImg(Util.getJsonString(obj,"s_image_url"));//图片需要的属性
						icon.setSingerName(Util.getJsonString(obj, "artistname"));
						icon.setAlbumTypeName(Util.getJsonString(obj, "albumtypename"));
						icon.setLocation(0);
						icon.setAlbumName(Util.getJsonString(obj, "albumname"));
						icon.setBuy(Util.getJsonInt(obj,"buy"));
						icon.setAlbuminfo(Util.getJsonString(obj, "aintroduction"));
						icon.setArtisttype(Util.getJsonString(obj, "artisttypename"));
						icon.setMusicNum(Util.getJsonInt(obj, "musicnum"));
						icon.setMvNum(Util.getJsonInt(obj, "mvnum"));
						icon.setPublish(Util.getJsonString(obj, "release_time"));
						icon.setPortraitnum(Util.getJsonInt(obj, "portraitnum"));
						icon.setSimgurl(Util.getJsonString(obj, "s_image_url"));
						icon.setMimgurl(Util.getJsonString(obj, "m_image_url"));
						icon.setArtistinfo(Util.getJsonString(obj, "bintroduction"));
						icon.setAlbumId(Util.getJsonInt(obj, "albumid"));
						icon.setArtistId(Util.getJsonInt(obj, "artistid"));
						icon.setPrice(Util.getJsonString(obj, "price"));
						final ImageView img = new ImageView(context);
						img.setImageBitmap(bm);
						img.setTag(icon);
						img.setOnClickListener(adsClick);
						//防止广告滚动
						img.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Resetting count restarts the seven-second wait, so the ad under
								// the finger is not scrolled away. Returning false lets the touch
								// still reach the click listener and the scroll.
								count = 0;
								return false;
							}
						});
						fhandler.addView(scroll, img);
					}
					// Posted after the loop, so setCount sees every ad queued through fhandler.
					// The Operate callback redraws the dots whenever scroll reports a screen
					// change.
					fhandler.post(new Runnable(){
						@Override
						public void run() {
							pageCtrl.setCount(scroll.getChildCount());
							pageCtrl.generatePageControl(scroll.getCurrentScreenIndex());
							scroll.setOperate(new Operate(){
								@Override
								public void operateData() {
									pageCtrl.generatePageControl(scroll.getCurrentScreenIndex());
								}
								@Override
								public void operateDown() {
								}	
							});
						}
					});
				} catch (WebException e) {
					// When the request fails, no ads are added and the indicator is never set up.
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	/**
	 * Copies the album details from the Icon stored as the view's tag into a Bundle under "album",
	 * with "etrance" set to 0, and starts AlbumActivity.
	 */
	private View.OnClickListener adsClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Icon icon = (Icon) v.getTag();
			Intent intent = new Intent(context,AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("albumid", icon.getAlbumId());
			bundle.putString("albumname", icon.getAlbumName());
			bundle.putInt("buy",icon.getBuy());
			bundle.putString("albuminfo", icon.getAlbuminfo());
			bundle.putString("publish", icon.getPublish());
			bundle.putInt("mvnum", icon.getMvNum());
			bundle.putInt("musicnum", icon.getMusicNum());
			bundle.putInt("portraitnum", icon.getPortraitnum());
			bundle.putString("artisttype", icon.getArtisttype());
			bundle.putString("artistname", icon.getSingerName());
			bundle.putString("simgurl", icon.getSimgurl());
			bundle.putString("mimgurl", icon.getMimgurl());
			bundle.putString("artistinfo", icon.getArtistinfo());
			bundle.putInt("artistid", icon.getArtistId());
			bundle.putString("albumtypename", icon.getAlbumTypeName());
			bundle.putString("price", icon.getPrice());
			intent.putExtra("album", bundle);
			intent.putExtra("etrance", 0);
			context.startActivity(intent);
		}
	};
	@Override
	public void bindListener() {

	}

	@Override
	public void bindView() {
		scroll = (ScrollWidget) findViewById(R.id.widget_ad_scroll);
		pageCtrl = (PageCtrlWidget) findViewById(R.id.widget_ad_dot);
		// count starts at 0 here, before playScroll can begin counting.
		count=0;
	}
	
	public void setFHandler(FHandler fhandler){
		this.fhandler = fhandler;
	}
	
	public void setYoyoId(String yoyoId){
		this.yoyorockid = yoyoId; 
	}
	public void playScroll(){
		// Set before the thread starts, so the loop's first check sees true; setScrollFlag(false)
		// ends the loop at its next check.
		isScroll = true;
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// Any exception, including an interrupt during sleep, ends the loop silently.
					while(isScroll){
						Thread.sleep(1000);
						// count climbs from 0 to 6 over six ticks, and the seventh tick scrolls,
						// so without touches an advance comes about every 7 seconds.
						if(count < 6){
							count ++;
							continue;
						}
						count = 0;
						// Wraps from the last screen to the first. With 4 ads, index 3 is greater
						// than 4 - 2 = 2, so the target is 0, while index 1 goes to 2.
						fhandler.scrollTo(scroll, scroll.getCurrentScreenIndex()>scroll.getChildCount() -2? 0 : scroll.getCurrentScreenIndex()+1);
					}
				}catch(Exception e){
					
				}
			}
		}).start();
	}
	public boolean getScrollFlag(){
		return isScroll;
	}

	public void setScrollFlag(boolean flag){
		this.isScroll=flag;
	}
}
