/*
 * Shows a refreshable list of other albums for the artist and album ids passed in data, with a
 * progress bar shown until the first load ends. bindView finds the list, bar and frame, and
 * bindData needs those views. bindData reads the account's yoyorockid and starts the first query,
 * and the refresh listener reruns the same query with model 1. Each query runs on a worker thread
 * started by startThread, turns the JSON rows into Icon entries and adds one VAlbumWidget per
 * entry through fhandler. onDestory clears isLoading, which stops the row loops early and skips
 * the completion step.
 */
package com.ralrelix.albumstore2.page;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.VAlbumWidget;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.net.WebException;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

public class AlbumMorePage extends Page{
	private FrameLayout layout;
	private ListWidget listview;
	private WebService service;
	private AccountLite lite;
	private ProgressBar progress;
	private String yoyorockid;
	protected List<Icon> list = new LinkedList<Icon>();
	/**
	 * Starts true and only onDestory changes it, so once the page is gone the loops in
	 * queryMoreAlbums stop after the current row and the success path leaves the bar alone.
	 */
	private boolean isLoading = true;
	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_album_more);
	}
	@Override
	public void onDestory() {
		super.onDestory(true);
		isLoading = false;
	}
	@Override
	public void bindData() {
		service = new WebService();
		lite = new AccountLite(context);
		yoyorockid = lite.getInfo().getYoyorockid();
		listview.setModel(ListWidget.MODEL_REFRESH);
		queryMoreAlbums(0);
	}
	@Override
	public void bindListener() {
		listview.setOnRefreshListener(new ListWidget.RefreshListener() {
			
			@Override
			public void refresh() {
				queryMoreAlbums(1);
			}
		});
	}

	@Override
	public void bindView() {
		listview = (ListWidget) findViewById(R.id.page_ao_listview);
		progress = (ProgressBar) findViewById(R.id.page_ao_progress);
		layout=(FrameLayout) findViewById(R.id.page_ao_layout);
	}
	/**
	 * model 0 is the first load and appends to the list; model 1 is a pull refresh and clears the
	 * list before the new rows are added, so the old rows are replaced rather than repeated.
	 */
	private void queryMoreAlbums(final int model){
		startThread(new Runnable() {
			@Override
			public void run() {
				// Each query fills its own list, so a refresh never shares rows with an earlier load.
				final List<Icon> list = new LinkedList<Icon>();
				try {
					JSONArray array = service.queryMoreAlbums(yoyorockid,data.getInt("artistid"),data.getInt("albumid"));
					for(int i=0;isLoading && i<array.length();i++){
						JSONObject obj = Util.getJsonObject(array, i);
						Icon icon = new Icon();
						// The small image url fills both the singer image and Simgurl.
						icon.setSingerImg(Util.getJsonString(obj, "s_image_url"));
						icon.setSingerName(Util.getJsonString(obj, "artistname"));
						// Every album here gets location 0, whatever the server sends.
						icon.setLocation(0);
						icon.setAlbumName(Util.getJsonString(obj, "albumname"));
						icon.setBuy(Util.getJsonInt(obj, "buy"));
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
						list.add(icon);
					}
					Util.isleep(2000);
					if(model==1)
					fhandler.clear(listview);
					for(int i=0;isLoading && i<list.size();i++){
						VAlbumWidget widget = new VAlbumWidget(context, list.get(i));
						fhandler.addView(listview, widget.getBase());
					}
					
					if(isLoading){
						fhandler.setVisibility(View.GONE, progress);
						fhandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Runs on the handler after the widgets were added: the batch is
								// emptied and completeListener ends the list's load or refresh
								// state.
								list.clear();
								listview.completeListener();
							}
						});
					}
						
				} catch (WebException e) {
					fhandler.setVisibility(View.GONE, progress);
					e.printStackTrace();
					// A failed refresh ends too, so its bar goes and the next pull refreshes again.
					fhandler.post(new Runnable() {
						
						@Override
						public void run() {
							listview.completeListener();
						}
					});
					// Only type 2 shows its message, as light grey size-20 text centred in the
					// page frame; other types leave the page with just the hidden bar.
					switch (e.getType()) {
					case 2:
						TextView tv =new TextView(context);
						tv.setText(e.getMsg());
						tv.setTextColor(Color.LTGRAY);
						tv.setTextSize(20);
						FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						tv.setLayoutParams(params);
						fhandler.addView(layout,tv);
						break;

					default:
						break;
					}
				}
			}
		});
	}
}
