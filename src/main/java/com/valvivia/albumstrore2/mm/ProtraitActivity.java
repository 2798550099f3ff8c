/*
 * Shows an album's images one per page in a ScrollWidget, starting from the entry the caller
 * picked. bindData reads the account id, the MP array, the album id and the start index from the
 * intent. It then downloads the starting image on a worker thread and adds it to the scroll. While
 * the user scrolls, gray placeholder pages are added at the end or the front. When scrolling
 * stops, the page under view is filled by readProtrait if its Boolean tag is still false.
 */
package com.valvivia.albumstrore2.mm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrelix.albumstore2.entity.MP;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.widget.ScrollWidget;

import org.ralrelix.activity.BaseActivity;
import org.ralrelix.listener.ScrollingWidgetListener;
import org.ralrelix.util.HttpUtil;

public class ProtraitActivity extends BaseActivity{
	private ScrollWidget scroll;
	private AccountLite lite;
	private ProgressBar progress;
	private String yoyorockid;
	private int index;
	private int albumid;
	/**
	 * MP items from the "mp" extra; scroll page numbers index into this array.
	 */
	private Object[] ms;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_protrait);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void bindData() {
		lite = new AccountLite(this);
		yoyorockid = lite.getInfo().getYoyorockid();
		ms = (Object[]) getIntent().getSerializableExtra("mp");
		albumid = getIntent().getIntExtra("albumid", 0);
		index = getIntent().getIntExtra("index", 0);
		startThread(new Runnable() {
			public void run() {
				MP mp = (MP) ms[index];
				String path="/sdcard/AlbumStore2/album/"+yoyorockid+"/"+albumid+"/protrait/";
				creatImg(path,mp.getMurl(),-1);
				fhandler.setVisibility(View.GONE, progress);
			};
		});
		
	}

	@Override
	public void bindListener() {
		// Uses scroll and ms, so bindView and bindData must have run first.
		scroll.setOnScrollingListener(new ScrollingWidgetListener(index,ms.length) {
			@Override
			public void onScrolling(int cur) {				
				// With index 2 and five items, cur 3 appends a placeholder, cur 1 inserts one at
				// the front, cur 2 adds nothing, and cur 5 or more is ignored.
				if(cur<ms.length){
					if(cur>index){
						creatImg(-1);
					}
					if(cur<index){
						creatImg(0);
					}
				}
				
			}
			@Override
			public void onScrollFinish(int cur,int pos) {
				
				
				log(cur+","+pos);
				View v = scroll.getChildAt(pos);
				// A tag of true marks a page whose bitmap is set and false marks a placeholder, so
				// only unfilled pages start a download.
				Boolean loaded = (Boolean)v.getTag();
				if(!loaded){
					readProtrait(albumid,ms,pos,cur);
				}
			}
		});
	}
	
	/**
	 * index picks the child view while page picks the MP item, so the two can differ once
	 * placeholders have been put in at the front.
	 */
	private void readProtrait(final int albumid,final Object[] ms,final int index,final int page){
		// The view is taken now, on the UI thread: a placeholder inserted at the front while the
		// download runs shifts the child positions.
		final ImageView img = (ImageView) scroll.getChildAt(index);
		startThread(new Runnable() {
			
			@Override
			public void run() {
				fhandler.setVisibility(View.VISIBLE, progress);
				MP mp = (MP) ms[page];
				String path="/sdcard/AlbumStore2/album/"+yoyorockid+"/"+albumid+"/protrait/";
				Bitmap bm = HttpUtil.getBitmap(path, mp.getMurl());
				fhandler.setImageBitmap(img, bm);
				img.setTag(true);
				fhandler.setVisibility(View.GONE, progress);
			}
		});
		
	}
	
	/**
	 * Downloads on the calling worker thread, then posts the view creation to fhandler. An index
	 * of -1 appends; any other value inserts at the front. The new view is tagged true because it
	 * already holds its bitmap.
	 */
	private void creatImg(final String path,final String url,final int index){	
			final Bitmap bm = HttpUtil.getBitmap(path,url);
			fhandler.post(new Runnable() {
				
				@Override
				public void run() {
					ImageView img = new ImageView(ProtraitActivity.this);
					img.setBackgroundColor(0xFF555555);
					img.setTag(true);
					img.setImageBitmap(bm);
					if(index==-1){
						scroll.addView(img);
					}else{
						scroll.addView(img,0);
					}
				}
			});
	}
	/**
	 * Builds a placeholder on the current thread, tagged false so that onScrollFinish will load it
	 * later.
	 */
	private void creatImg(int index){
		ImageView img = new ImageView(ProtraitActivity.this);
		img.setTag(false);
		img.setBackgroundColor(0xFF555555);
		if(index==-1){
			scroll.addView(img);
		}else{
			scroll.addView(img,0);
		}
	}

	@Override
	public void bindView() {
		progress = (ProgressBar) findViewById(R.id.activity_protrait_loading_progress);
		scroll = (ScrollWidget) findViewById(R.id.activity_protrait_scroll);
	}
	
}
