/*
 * Shows the artist's microblog posts as a list that loads the next page when scrolled past the
 * bottom. bindData runs a worker thread that looks up the artist's account, takes uuid from the
 * first row and hands it to handler as message 0. handler keeps it in uid and runs the first
 * querySns, and each later overBottom bumps current and queries the next page. querySns builds Sns
 * entries into the shared list, adds one SnsWidget per entry and starts drawImg for each image,
 * which loads the drawable on its own thread and posts it onto the widget.
 */
package com.ralrelix.albumstore2.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Sns;
import com.ralrelix.albumstore2.service.SinaService;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.SnsWidget;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.net.WebException;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

public class AlbumSnsPage extends Page{
	private ListWidget listview;
	private ProgressBar progress;
	private WebService service;
	private SinaService sinaService;
	private String uid;
	/**
	 * Page number sent to querySinaSns, starting at 1; the first scroll past the bottom raises it
	 * to 2 before asking for the next page of pagesize 9 rows.
	 */
	private int current = 1;
	private int pagesize = 9;
	/**
	 * Shared between queries: rows collect here and are only cleared by the posted step after
	 * their widgets were added.
	 */
	private List<Sns> list = new LinkedList<Sns>();
	private int artistid;
	private boolean isLoading;
	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_album_sns);
	}
	
	@Override
	public void onDestory() {
		super.onDestory(true);
		this.isLoading=false;
	}

	@Override
	public void bindData() {
		listview.setModel(ListWidget.MODEL_LOAD);
		sinaService = new SinaService();
		service = new WebService();
		artistid = data.getInt("artistid");
		startThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					fhandler.setVisibility(View.VISIBLE, progress);
					JSONArray array = service.queryArtistSns(artistid);
					// Only the first row's uuid is used; if the lookup fails, uid stays null and
					// the first query is never started.
					String uid = Util.getJsonString(Util.getJsonObject(array, 0), "uuid");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					msg.setData(bundle);
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (WebException e) {
					fhandler.setVisibility(View.GONE, progress);
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void bindListener() {
		listview.setOnScrollListener(new ListWidget.ScrollListener() {
			
			@Override
			public void overBottom() {
				current++;
				startThread(new Runnable() {
					public void run() {
						querySns(uid);
					};
				});
				
			}
		});
	}
	
	@Override
	public void bindView() {
		listview = (ListWidget) findViewById(R.id.page_as_listview);
		progress = (ProgressBar) findViewById(R.id.page_as_progress);
	}
	/**
	 * Both callers run it through startThread; a page that returns no rows still hides the bar and
	 * ends the load through the posted step.
	 */
	private void querySns(String uid){
		isLoading=true;
		try {
			JSONArray array = service.querySinaSns(uid, current, pagesize);
			for(int i=0;isLoading && i<array.length();i++){
				JSONObject obj = Util.getJsonObject(array, i);
				String text = Util.getJsonString(obj, "text");
				// createdAt carries milliseconds in time, which Util.countTime turns into a text
				// relative to now.
				long time = Util.getJsonLong(Util.getJsonObject(obj, "createdAt"), "time");
				String date=Util.countTime(new Date(time), new Date());
				String t_pic = Util.getJsonString(obj, "thumbnailPic");
				JSONObject user = Util.getJsonObject(obj, "user");
				String location = Util.getJsonString(user, "location");
				String name = Util.getJsonString(user, "name");
				String head = Util.getJsonString(user, "profileImageUrl");
				String content=null;
				String b_pic=null;
				// Only a repost carries retweetedStatus; otherwise content and b_pic stay null,
				// and the null bottom url skips the third image load below.
				if(Util.contains(obj, "retweetedStatus")){
					JSONObject status = Util.getJsonObject(obj, "retweetedStatus");
					content = Util.getJsonString(status, "text");
					b_pic = Util.getJsonString(status, "thumbnailPic");
				}
				Sns sns = new Sns();
				sns.setName(name);
				sns.setBUrl(b_pic);
				sns.setLocation(location);
				sns.setBtm(content);
				sns.setTime(date);
				sns.setTop(text);
				sns.setTUrl(t_pic);
				sns.setUrl(head);
				list.add(sns);
			}
			sinaService.close();
			Util.isleep(2000);
			for(Sns sns : list){
				SnsWidget widget = new SnsWidget(context, sns);
				fhandler.addView(listview, widget.getBase());
				// The head image goes into the cache folder for this artist, while the two post
				// pictures use the shared folder.
				drawImg(widget, sns.getUrl(),0,artistid);
				if(sns.getTUrl()!=null)
					drawImg(widget, sns.getTUrl(),1,-1);
				if(sns.getBUrl()!=null)
					drawImg(widget, sns.getBUrl(),2,-1);
			}
			fhandler.setVisibility(View.GONE, progress);
			fhandler.post(new Runnable() {
				
				@Override
				public void run() {
					list.clear();
					listview.completeListener();
				}
			});
		} catch (WebException e) {
			fhandler.setVisibility(View.GONE, progress);
			fhandler.post(new Runnable() {
				
				@Override
				public void run() {
					listview.completeListener();
				}
			});
			e.printStackTrace();
		}
	}
	// type: 0 = head image, 1 = top picture, 2 = bottom picture; artistid -1 uses the shared picture cache
	private void drawImg(final SnsWidget widget,final String url,final int type,final int artistid){
		startThread(new Runnable() {
			
			@Override
			public void run() {
				Drawable drawable;
				if(artistid==-1){
					drawable=HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/", url);
				}else{
					drawable=HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/artist/"+artistid, url);
				}
				final Drawable d = drawable;
				fhandler.post(new Runnable() {
					
					@Override
					public void run() {
						switch(type){
						case 0:
							widget.setHeadImg(d);
							break;
						case 1:
							widget.setTopImg(d);
							break;
						case 2:
							widget.setBottomImg(d);
							break;
						}
					}
				});
			}
		});
	}
	/**
	 * Receives the uid from the lookup thread on the handler's thread; only message 0 is handled,
	 * and it starts the first page query.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				uid=msg.getData().getString("uid");
				startThread(new Runnable() {
					
					@Override
					public void run() {
						querySns(uid);
					}
				});
				break;
			}
		};
	};
}
