/*
 * Shows the news items for the artist id in data as a refreshable list with a progress bar.
 * bindView finds the views and puts the list into refresh mode, and bindData starts the first
 * query. A pull refresh resets the running number and queries again with model 1. Each query
 * fetches the items on a worker thread, numbers them from index and adds one AlbumMsgWidget per
 * item through fhandler.
 */
package com.ralrelix.albumstore2.page;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Trend;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.AlbumMsgWidget;
import com.ralrelix.albumstore2.widget.ListWidget;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.net.WebException;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

public class AlbumMsgPage extends Page{
	private ListWidget listview;
	private ProgressBar progress;
	private WebService service;
	private FrameLayout layout;
	private List<Trend> list;
	/**
	 * Running number given to each Trend and shared across queries; it only restarts at 1 on a
	 * refresh, so a first load of 3 items numbers them 1 to 3 and leaves index at 4.
	 */
	private int index = 1;
	private boolean isLoading;
	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_album_msg);
	}

	@Override
	public void bindData() {
		service = new WebService();
		queryTrends(0);
		
	}
	@Override
	public void onDestory() {
		super.onDestory();
		this.isLoading=false;
	}

	@Override
	public void bindListener() {
		listview.setOnRefreshListener(new ListWidget.RefreshListener() {
			
			@Override
			public void refresh() {
				index =1;
				queryTrends(1);
			}
		});
	}

	@Override
	public void bindView() {
		listview = (ListWidget) findViewById(R.id.page_am_listview);
		listview.setModel(ListWidget.MODEL_REFRESH);
		progress = (ProgressBar) findViewById(R.id.page_am_progress);
		layout = (FrameLayout) findViewById(R.id.page_am_layout);
		
	}
	private void queryTrends(final int model){
		// Set true on each query; onDestory sets it false, which ends the loops below at the next
		// row and skips hiding the bar on success.
		isLoading = true;
		startThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONArray array = service.queryTrendsing(data.getInt("artistid"));
					final List<Trend> list = new LinkedList<Trend>();
					for(int i=0;isLoading && i<array.length();i++){
						JSONObject obj = Util.getJsonObject(array, i);
						log(obj);
						Trend trend = new Trend();
						trend.setContent(Util.getJsonString(obj, "content"));
						trend.setDate(Util.getJsonString(obj, "trends_date"));
						trend.setTitle(Util.getJsonString(obj, "title"));
						trend.setIndex(index);
						list.add(trend);
						// Incremented on the worker thread, so the counter keeps running across
						// several loads until a refresh resets it.
						index++;
					}
					Util.isleep(2000);
					if(model==1)
					fhandler.clear(listview);
					for(int i=0;isLoading && i<list.size();i++){
						AlbumMsgWidget widget = new AlbumMsgWidget(context, list.get(i));
						fhandler.addView(listview, widget.getBase());
					}
					if(isLoading){
						fhandler.setVisibility(View.GONE, progress);
						fhandler.post(new Runnable() {
							
							@Override
							public void run() {
								list.clear();
								listview.completeListener();
							}
						});
					}
						
				} catch (WebException e) {
					fhandler.setVisibility(View.GONE, progress);
					log(e.getType());
					// A failed refresh ends too, so its bar goes and the next pull refreshes again.
					fhandler.post(new Runnable() {
						
						@Override
						public void run() {
							listview.completeListener();
						}
					});
					// Only type 2 puts the server message on screen, centred in the page frame in
					// light grey; other types are only logged.
					switch (e.getType()) {
					case 2:
						TextView tv =new TextView(context);
						tv.setText(e.getMsg());
						tv.setTextColor(Color.LTGRAY);
						tv.setTextSize(20);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
