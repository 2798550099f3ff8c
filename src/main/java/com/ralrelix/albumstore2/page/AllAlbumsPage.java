/*
 * Shows a paged list of album rows beneath a slideshow ad, fetching each page on a worker thread
 * and adding the rows on the UI thread through fhandler. bindData starts the first query and, on
 * its own thread, loads the category list. Reaching the bottom of the list fetches the next page.
 * Picking a category or receiving a broadcast clears the list, resets the page index and rank
 * counter, and queries again. Every queryAlbums call bumps sessionid, and a running fetch whose
 * reply carries another nonzero session stops adding rows, as does one started before canLoad was
 * cleared. Ranked pages (pageType 0 and 1) are numbered and capped at 50 rows.
 */
package com.ralrelix.albumstore2.page;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.MainActivity;
import com.valvivia.albumstrore2.mm.MyAlbumActivity;
import com.valvivia.albumstrore2.mm.PlayingActivity;
import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.adapter.SortAdapter;
import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.entity.JsonArrayData;
import com.ralrelix.albumstore2.entity.Sort;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.PlayKeeper;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.AdWidget;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.VAlbumWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.data.Broad;
import org.ralrelix.net.WebException;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

/**
 * 全部专辑页面<br>
 * 页面切换动作通过广播完成<br>
 */
public class AllAlbumsPage extends Page {
	
	/**
	 * Broadcast type that switches to pageType 1, the top list, after a 2-second delay.
	 */
	public static final int GO_LINE_PAGE = 3;
	
	/**
	 * Broadcast types matched in onReceive: 0 reloads the current list with a re-read account id,
	 * while 1 and 2 switch to pageType 0 and 2.
	 */
	public static final int CHANGE_ALBUM_BUY_STATE = 0;
	public static final int GO_SHOP_PAGE = 1;
	public static final int GO_NEW_PAGE = 2;
	
	private ListWidget listview;//自定义listview
	private ProgressBar progress;//进度条
	private Button myAlbbumBtn;//我的专辑
	private Button playingBtn;//正在播放
	private TextView cenBtn;//专辑排行btn
	private ImageView titleImg;
	
	private ListView sortList;
	private SortAdapter adapter;
	
	private AdWidget adWidget;//幻灯片广告widget
	private AccountLite lite;
	private WebService service;
	/**
	 * Cleared by onDestory and by page-switch broadcasts so that a fetch still running stops
	 * building rows; set again before the next fresh query.
	 */
	private boolean canLoad;//是否可以加载数据
	/**
	 * Zero-based page sent with each request; advanced only after a page has been fully posted,
	 * and reset to 0 before every rebuild.
	 */
	private int albumPageIndex;//专辑页索引
	/**
	 * 1 is the fixed "all albums" entry added first in bindData; any other value makes queryAlbums
	 * use the category query whatever pageType is.
	 */
	private int albumTypeId = 1;//专辑类型id
	private int albumPageSize = 6;//每页的专辑数量
	private String yoyorockid;
	private List<Sort> slist = new ArrayList<Sort>();
	/**
	 * Read from the page data key "type"; 0 and 1 give numbered rows capped at 50, and other
	 * values use the plain category query without numbers.
	 */
	private int pageType;
	/**
	 * Grows only on the UI thread and only for pageType 0 or 1, so the 50 cap in queryAlbums can
	 * only be reached on ranked pages.
	 */
	private int laseDataCount;//标记之前已经加载的数据总数
	/**
	 * Sent with every request; a reply carrying a different nonzero session is treated as stale.
	 */
	private int sessionid = 1;//session
	private TextView nodataText;
	
	
	/**
	 * Only ever cleared here; queryAlbums collects rows in its own local list.
	 */
	private List<Icon> list = new LinkedList<Icon>();
	
	
	/**
	 * Message 0 arrives after the 2-second delay started by a page-switch broadcast, so the list
	 * is rebuilt with the pageType and counters onReceive already set.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://切换页面后刷新
				list.clear();
				listview.clear();
				//添加幻灯片
				listview.addView(adWidget.getBase());
				canLoad = true;
				queryAlbums();
				sortList.setVisibility(View.GONE);
				titleImg.setBackgroundResource(R.drawable.shop_title_hide);
				// Checks the "all albums" entry, matching the albumTypeId of 1 set by the
				// broadcast.
				changeSortLite(0);
				break;
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_all_albums);
	}

	@Override
	public void onDestory() {
		// Stopping the ad scroll and clearing canLoad make any fetch still running quit before it
		// adds more rows.
		super.onDestory(true);
		adWidget.setScrollFlag(false);
		canLoad=false;
	}

	@Override
	public void bindView() {
		listview = (ListWidget) findViewById(R.id.page_aa_listview);
		progress = (ProgressBar) findViewById(R.id.page_aa_progress);
		myAlbbumBtn = (Button) findViewById(R.id.page_aa_myalbum_btn);
		playingBtn = (Button) findViewById(R.id.page_aa_playing_btn);
		cenBtn = (TextView) findViewById(R.id.page_aa_title_text);
		titleImg = (ImageView) findViewById(R.id.page_aa_title_img);
		sortList = (ListView) findViewById(R.id.page_aa_sort_listview);
		adWidget = new AdWidget(context);
		nodataText = (TextView) findViewById(R.id.page_aa_nodata_text);
	}

	@Override
	public void bindData() {
		lite = new AccountLite(context);
		service = new WebService();
		// The stored account id is sent with every album request and given to the ad widget.
		yoyorockid = lite.getInfo().getYoyorockid();
		listview.setModel(ListWidget.MODEL_LOAD);
		adWidget.setFHandler(fhandler);
		adWidget.setYoyoId(yoyorockid);
		//添加幻灯片
		listview.addView(adWidget.getBase());
		//获取当前页面类型
		pageType = data.getInt("type");
		canLoad = true;
		progress.setVisibility(View.VISIBLE);
		progress.refreshDrawableState();
		// No ranked rows shown yet; the first one is numbered 1.
		laseDataCount = 0;
		queryAlbums();
		sortList.setDivider(null);
		// Entry 0 is the fixed category with id 1 and server categories follow at positions 1 to
		// n, so a sortList position is also an slist index.
		slist.add(new Sort(1, "全部专辑", 0,true));
		adapter = new SortAdapter(context, slist);
		//幻灯片滚动
		adWidget.playScroll();
		//加载专辑类型列表
		startThread(new Runnable() {
			@Override
			public void run() {
				try{
					// its own WebService: the album query running meanwhile fills the page's params
					JSONArray arr = new WebService().albumSort();
					for(int i =0;i<arr.length();i++){
						JSONObject json = Util.getJsonObject(arr, i);
						slist.add(new Sort(Util.getJsonInt(json, "id"), Util.getJsonString(json, "name"), i+1));
						// The adapter is set again after each category is added, so entries show
						// up as they arrive.
						fhandler.setAdapter(sortList, adapter);
					}
					fhandler.post(new Runnable() {
						@Override
						public void run() {
							// Row backgrounds for the top, middle and bottom rows are applied once
							// every category has been added; on a WebException only the fixed
							// entry remains.
							adapter.setRes(R.drawable.shop_list_top, R.drawable.shop_list_cen, R.drawable.shop_list_but);
						}
					});
				}catch(WebException e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	/**
	 * 分页加载专辑,每次加载六张
	 */
	private void queryAlbums(){
		// Bumping the session here makes any older fetch stop at its next session check.
		nodataText.setVisibility(View.GONE);
		sessionid++;
		// When 50 rows are shown the load state ends without a request, so scrolling further does
		// nothing.
		if(laseDataCount>=50){
			listview.completeListener(1);
			progress.setVisibility(View.GONE);
			return;
		}
		startThread(new Runnable() {
			@Override
			public void run() {
				try{
					JsonArrayData jd;
					// A chosen category always uses the category query; only the "all" entry lets
					// pageType pick recommend, top or category.
					if(albumTypeId != 1){
						jd = service.queryAlbumsSession(albumPageIndex, albumPageSize, yoyorockid, albumTypeId,sessionid);
					}else{
						if(pageType == 0){//如果是专辑推荐
							// laseDataCount starts at 0 and grows by one per shown row, so the
							// request shrinks near the 50 cap: at 47 shown, 47+6=53 is over 50, so
							// only 3 are asked for.
							jd = service.getRecommen(albumPageIndex, laseDataCount+albumPageSize>50?50-laseDataCount:albumPageSize, yoyorockid,sessionid);
						//如果是TOP50
						}else if(pageType == 1){
							// Same shrinking request size as the recommend list, so the top list
							// also stops at exactly 50 rows.
							jd = service.getTop(albumPageIndex, laseDataCount+albumPageSize>50?50-laseDataCount:albumPageSize, yoyorockid,sessionid);
						}else{
							jd = service.queryAlbumsSession(albumPageIndex, albumPageSize, yoyorockid, albumTypeId,sessionid);
						}
					}
					int pricetemp;
					// each query fills its own list, so a query still running cannot mix rows into it
					List<Icon> list = new LinkedList<Icon>();
					// A reply with session 0 is accepted as current; any other mismatch, or
					// canLoad going false, drops the page silently.
					for(int i =0;canLoad&&i<jd.getArr().length();i++){
						if(!canLoad) return;
						//判断是否终止
						if(sessionid != jd.getSessionid()&& jd.getSessionid() != 0)return;
						JSONObject json = Util.getJsonObject(jd.getArr(), i);
						Icon icon = new Icon();
						icon.setSingerImg(Util.getJsonString(json, "s_image_url"));
						icon.setSingerName(Util.getJsonString(json, "artistname"));
						icon.setAlbumTypeName(Util.getJsonString(json, "albumtypename"));
						icon.setLocation(0);
						icon.setAlbumName(Util.getJsonString(json, "albumname"));
						if(Util.contains(json, "buy")){
							icon.setBuy(Util.getJsonInt(json, "buy"));
						}
						//额外数据
						icon.setAlbuminfo(Util.getJsonString(json, "aintroduction"));
						icon.setArtisttype(Util.getJsonString(json, "artisttypename"));
						icon.setMusicNum(Util.getJsonInt(json, "musicnum"));
						icon.setMvNum(Util.getJsonInt(json, "mvnum"));
						icon.setPublish(Util.getJsonString(json, "release_time"));
						icon.setPortraitnum(Util.getJsonInt(json, "portraitnum"));
						icon.setSimgurl(Util.getJsonString(json, "s_image_url"));
						icon.setMimgurl(Util.getJsonString(json, "m_image_url"));
						icon.setArtistinfo(Util.getJsonString(json, "bintroduction"));
						icon.setAlbumId(Util.getJsonInt(json, "albumid"));
						icon.setArtistId(Util.getJsonInt(json, "artistid"));
						// The price read from the reply is replaced below: albums whose id reads
						// "6" or "188" get 2, and all others get 0.
						pricetemp = Util.getJsonInt(json, "price");
						
						if(Util.getJsonString(json, "albumid").equals("6")){
							pricetemp = 2; 
						}else if(Util.getJsonString(json, "albumid").equals("188")){
							pricetemp = 2;
						}else{
							pricetemp = 0;
						}
						
						icon.setPrice(String.valueOf(pricetemp));					
						list.add(icon);
						
					}
					//判断是否终止
					if(canLoad){
						VAlbumWidget widget;
						//取回完整数数据,显示,准备加载下一页
						int childPerPage = listview.getChildCount()/albumPageSize;
						// The session is checked again before each row is posted, so a query made
						// stale partway through stops adding rows midway.
						for(int i =0;(sessionid == jd.getSessionid()||jd.getSessionid() == 0)&& i <list.size();i++){
							widget = new VAlbumWidget(context, list.get(i));
							if(sessionid == jd.getSessionid()||jd.getSessionid() == 0){
								final VAlbumWidget w = widget;
								fhandler.post(new Runnable() {
									@Override
									public void run() {
										listview.addView(w.getBase());
										//专辑推荐或TOP50时显示序号
										if(pageType == 0||pageType ==1){
											w.setIndexVisibility(View.VISIBLE);
											// laseDataCount + 1 is the rank printed on each
											// row, so it is read and advanced only on the UI
											// thread, in posting order.
											w.setIndex(laseDataCount + 1);
											laseDataCount ++;
										}else{
											w.setIndexVisibility(View.GONE);
										}
									}
								});
							}
						}
						//判断是否终止
						if(sessionid != jd.getSessionid()&& jd.getSessionid() != 0)return;
						list.clear();
						fhandler.setVisibility(View.GONE, progress);
						fhandler.post(new Runnable() {
							@Override
							public void run() {
								//设置结束加载状态
								listview.completeListener();
							}
						});
						//下一页自动加一
						albumPageIndex ++;
					}
				}catch(WebException e){
					e.printStackTrace();
					//判断错误类型
					switch(e.getType()){
						case 1:
							Util.isleep(2000);
							fhandler.post(new Runnable() {
								@Override
								public void run() {
									listview.completeListener(1);
								}
							});
							break;
						case 2:
							Util.isleep(2000);
							fhandler.post(new Runnable() {
								@Override
								public void run() {
									listview.completeListener(1);
									progress.setVisibility(View.GONE);
									nodataText.setText("没有符合条件的专辑");
									nodataText.setVisibility(View.VISIBLE);
								}
							});
							break;
					}
				}
			}
		});
	}
	
	
	
	@Override
	public void bindListener() {
		listview.setOnScrollListener(new ListWidget.ScrollListener() {
			@Override
			public void overBottom() {
				// Each bottom reach runs a full query; the 50 cap and session checks in
				// queryAlbums decide whether anything is fetched.
				queryAlbums();
			}
		});
		myAlbbumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyAlbumActivity.class);
				context.startActivity(intent);
				((MainActivity)context).finish();
			}
		});
		playingBtn . setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The playing screen opens only when PlayKeeper reports a last play; otherwise a
				// toast with 2000 as its duration is shown.
				if(PlayKeeper.readIsLastPlay((MainActivity)context)){
					Intent intent = new Intent(context, PlayingActivity.class);
					context.startActivity(intent);
				}else{
					fhandler.toast(context, "当前无专辑播放", 2000);
				}
			}
		});
		
		cenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the category list; it is hidden again after a pick or a rebuild from
				// message 0.
				sortList.setVisibility(View.VISIBLE);
				titleImg.setBackgroundResource(R.drawable.shop_title_show);
			}
		});
		
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position ,long id) {
				//更改索引
				albumTypeId = changeSortLite(position);
				progress.setVisibility(View.VISIBLE);
				list.clear();
				listview.clear();
				//添加幻灯片
				listview.addView(adWidget.getBase());
				albumPageIndex = 0;
				laseDataCount = 0;
				queryAlbums();
				sortList.setVisibility(View.GONE);
				titleImg.setBackgroundResource(R.drawable.shop_title_hide);
			}			
		});
	}

	@Override
	protected void onReceive(Context context, Broad broad) {
		switch (broad.getType()) {
			case CHANGE_ALBUM_BUY_STATE:
				// Keeps pageType and the category, re-reads the account id and queries at once
				// without touching canLoad.
				listview.scrollTo(0, 0);
				list.clear();
				progress.setVisibility(View.VISIBLE);
				progress.refreshDrawableState();
				listview.clear();
				//添加幻灯片
				listview.addView(adWidget.getBase());
				albumPageIndex = 0;
				laseDataCount = 0;
				yoyorockid = lite.getInfo().getYoyorockid();
				queryAlbums();
			break;
			case GO_SHOP_PAGE :
				listview.scrollTo(0, 0);
				pageType = 0;
				progress.setVisibility(View.VISIBLE);
				// canLoad false stops any running fetch; loading resumes only when message 0 is
				// handled 2 seconds later.
				canLoad = false;
				albumPageIndex = 0;
				albumTypeId = 1;
				laseDataCount=0;
				startThread(new Runnable() {
					@Override
					public void run() {
						isleep(2000);
						handler.sendEmptyMessage(0);
					}
				});
				break;
			case GO_NEW_PAGE :
				listview.scrollTo(0, 0);
				// pageType 2 gives unnumbered rows from the category query with id 1, with no
				// 50-row request cap.
				pageType = 2;
				laseDataCount=0;
				progress.setVisibility(View.VISIBLE);
				canLoad = false;
				albumPageIndex = 0;
				albumTypeId = 1;
				startThread(new Runnable() {
					@Override
					public void run() {
						isleep(2000);
						handler.sendEmptyMessage(0);
					}
				});
				break;
			case GO_LINE_PAGE :
				listview.scrollTo(0, 0);
				// pageType 1 requests the top list in pages that shrink toward the 50-row cap.
				pageType = 1;
				laseDataCount=0;
				progress.setVisibility(View.VISIBLE);
				canLoad = false;
				albumPageIndex = 0;
				albumTypeId = 1;
				startThread(new Runnable() {
					@Override
					public void run() {
						isleep(2000);
						handler.sendEmptyMessage(0);
					}
				});
				break;
		}
	}
	
	
	/**
	 * Leaves exactly one entry checked. position must be a valid index into slist.
	 */
	private int changeSortLite(int position){
		for(Sort s:slist){
			s.setChecked(false);
		}
		Sort sort = slist.get(position);
		
		sort.setChecked(true);
		//刷新列表
		adapter.notifyDataSetChanged();
		return sort.getId();
	}
	
	
	
}
