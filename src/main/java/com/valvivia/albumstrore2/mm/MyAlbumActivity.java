/*
 * Shows the signed-in account's albums as shelves of three inside a list widget, loading them from
 * the web service on a worker thread and mirroring them into local storage through AccountLite.
 * bindView, bindData and bindListener set up the views, four starting shelves and a three-entry
 * sort menu. Sort and search choices read albums back from local storage and hand a new list to
 * handler, which rebuilds the shelves on the UI thread. onReceive reacts to broadcasts for
 * download progress, opening the store, and login changes. The shared list field and shelfs must
 * stay in step, because every lookup finds an album's shelf as its list index divided by three.
 * onCreate separately fetches a price table into ListYZF.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.albumstore2.adapter.SortAdapter;
import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.entity.ListYZF;
import com.ralrelix.albumstore2.entity.Sort;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.MusicService;
import com.ralrelix.albumstore2.service.PlayKeeper;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ETWidget;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.MyAlbumSearchWidget;
import com.ralrelix.albumstore2.widget.ShelfWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralrelix.activity.BaseActivity;
import org.ralrelix.data.Broad;
import org.ralrelix.net.WebException;
import org.ralrelix.net.WebRequest;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.LocalUtil;
import org.ralrelix.util.Util;

/**
 * Several threads touch list: queryMyAlbums assigns it on a worker thread, while the handler and
 * onReceive read or replace it on the UI thread.
 */
public class MyAlbumActivity extends BaseActivity {

    /**
     * These values double as handler message codes and broadcast types.
     */
    public static final int CHANGE_DOWN_PROGRESS = 0,OPEN_MAIN_ACTIVITY = 1,LOGIN_CHANGE = 2,HIDE_DOWN_PROGRESS = 3;
    private Button backBtn,playingBtn;
    /**
     * Holds the base view of every shelf in display order; it is cleared together with shelfs
     * whenever the shelves are rebuilt.
     */
    private ListWidget listview;
    private ImageView titleImg;
    /**
     * Albums in shelf order, where index i sits on shelf i / 3; onReceive uses this to route
     * progress updates to a shelf.
     */
    private List<Icon> list;
    private AccountLite lite;
    /**
     * Account id read from AccountLite in bindData and read again on LOGIN_CHANGE; it keys local
     * album queries, tags each shelf and forms part of the download folder path.
     */
    private String yoyorockid;
    private MyAlbumSearchWidget searchWidget;
    private ListView sortList;
    /**
     * Three sort entries with ids 1 to 3; the click handler reads the id to choose a filter.
     */
    private List<Sort> slist = new ArrayList<Sort>();
    private SortAdapter adapter;
    private TextView sortBtn;
    /**
     * True only while the sort list is shown, so onKeyDown can close the list on back instead of
     * leaving the activity.
     */
    private boolean isSort;
    /**
     * mask and progress cover the shelves while a sort loads and are hidden again by the handler
     * or by queryMyAlbums.
     */
    private View mask;
    private ProgressBar progress;
    private WebService service;
    /**
     * Paging arguments for queryMyAlbums; current is only read here, so only the first page of up
     * to 100 albums is fetched.
     */
    private int current = 0,pagesize = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to BaseActivity's onCreate instead of a separate setContentView call.
        super.onCreate(savedInstanceState, R.layout.activity_myalbum);
        // Asynchronous fetch of a JSON object whose "data" array becomes a list of four-string
        // rows, each holding album id, name, artist and price, stored in ListYZF.
        HttpUtils.doGetAsyn(System.getProperty("telecom.url", "http://203.0.113.10/telecom/data"), new HttpUtils.CallBack() {
            
            @Override
            public void onRequestComplete(String result) {
                try {
                    JSONArray jarray = new JSONObject(result).getJSONArray("data");
                    List<ArrayList<String>> mList = new ArrayList<ArrayList<String>>();
                    // If any row lacks one of the four keys, getString throws and the catch below
                    // drops the whole table, so ListYZF is only set when every row parses.
                    for(int index = 0; index < jarray.length(); index++){
                        ArrayList<String> vList = new ArrayList<String>();
                        JSONObject cur = jarray.optJSONObject(index);
                        vList.add(cur.getString("albumid"));
                        vList.add(cur.getString("albumname"));
                        vList.add(cur.getString("artistname"));
                        vList.add(cur.getString("price"));
                        mList.add(vList);
                    }
                    ListYZF.setYzflist(mList);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; starting a service that is already running just delivers another
        // start command to it.
        Intent intent = new Intent(this, MusicService.class);
        this.startService(intent);
    }
    
    @Override
    public void bindData() {
        service = new WebService();
        lite = new AccountLite(this);
        // Must run before the shelves are created, because each shelf is given this id.
        yoyorockid = lite.getInfo().getYoyorockid();
        searchWidget = new MyAlbumSearchWidget(this);
        listview.setSearchWidget(searchWidget);
        // Four empty shelves fill the screen while the fetch runs, and only the first gets the
        // top-shelf background; queryMyAlbums fills these before adding more.
        for(int i = 0;i < 4;i++){
            ShelfWidget shelf = new ShelfWidget(this);
            shelf.setYoyorockId(yoyorockid);
            if(i == 0) shelf.setBackground(R.drawable.bg_myalbum_shelf_0);
            shelfs.add(shelf);
            listview.addView(shelf.getBase());
        }
        // The fetch runs on a worker thread, so the sort menu below is built before any albums
        // arrive.
        queryMyAlbums(yoyorockid);
        // The first entry, with id 1, starts out checked, matching the unfiltered list shown after
        // loading.
        slist.add(new Sort(1, "全部专辑", 0, true));
        slist.add(new Sort(2,"云端专辑",1));
        slist.add(new Sort(3,"已下载专辑",2));
        adapter = new SortAdapter(this, slist);
        adapter.setRes(R.drawable.my_sort_top, R.drawable.my_sort_centre, R.drawable.my_sort_button);
        sortList.setAdapter(adapter);
        sortList.setDivider(null);
        listview.setModel(ListWidget.MODEL_SEARCH);
    }

    @Override
    public void bindListener() {
        searchWidget.setOnSearch(new ETWidget.OnSearchListener() {
            @Override
            public void onSearch(String str) {
                // Like a sort, the found list reaches the shelves through the handler.
                handler.obtainMessage(CHANGE_DOWN_PROGRESS, lite.getMyAlbumByStr(yoyorockid, str)).sendToTarget();
            }
        });
        // Opens PlayingActivity only when PlayKeeper has a last play recorded; otherwise a toast
        // shows for 2000 ms.
        playingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PlayKeeper.readIsLastPlay(MyAlbumActivity.this)){
                    Intent intent = new Intent(MyAlbumActivity.this,PlayingActivity.class);
                    startActivity(intent);
                }else{
                    fhandler.toast(MyAlbumActivity.this, "当前无专辑播放", 2000);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an OPEN_MAIN_ACTIVITY broadcast addressed to this class; onReceive then
                // opens MainActivity only when a network is available.
                send(MyAlbumActivity.class, MyAlbumActivity.OPEN_MAIN_ACTIVITY, 0);
            }
        });
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isSort here is what lets the back key close this list.
                sortList.setVisibility(View.VISIBLE);
                titleImg.setBackgroundResource(R.drawable.my_list_show);
                isSort = true;
            }
        });
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                isSort = false;
                // Unchecks every entry before checking the chosen one, so exactly one sort is
                // marked at a time.
                for(Sort s : slist) s.setChecked(false);
                // Kept final so the worker runnable below can read the chosen id.
                final Sort s = slist.get(position);
                s.setChecked(true);
                adapter.notifyDataSetChanged();
                titleImg.setBackgroundResource(R.drawable.my_list_hide);
                sortList.setVisibility(View.GONE);
                // Loading from local storage and checking folders on disk run off the UI thread,
                // and the result returns through handler.
                startThread(new Runnable() {
                    @Override
                    public void run() {
                        fhandler.setVisibility(View.VISIBLE, mask);
                        fhandler.setVisibility(View.VISIBLE, progress);
                        // Every sort choice starts again from the full local list, and the filter
                        // below then narrows it. The list is this thread's own until the handler
                        // takes it.
                        List<Icon> list = lite.getMyAlbum(yoyorockid, "全部歌手");
                        log(list.size());
                        // sort 2 keeps only cloud albums, sort 3 only downloaded ones
                        if(s.getId() != 1){
                            Icon icon = null;
                            // After a removal, i-- makes the loop look at the element that shifted
                            // into slot i. For example, if the album at 2 is removed, i becomes 1
                            // and the loop moves back to 2, which now holds the former album 3.
                            for(int i = 0;i < list.size();i++){
                                icon = list.get(i);
                                // An album counts as downloaded when its music folder under the
                                // account's album directory is reported complete by LocalUtil.
                                if(LocalUtil.isDownComplete("/sdcard/AlbumStore2/album/"+yoyorockid+ "/" +icon.getAlbumId()+ "/music/")){
                                    if(s.getId() == 2) {
                                        list.remove(i);
                                        i--;
                                        continue;
                                    }
                                }else{
                                    if(s.getId() == 3) {
                                        list.remove(i);
                                        i--;
                                        continue;
                                    }
                                }
                            }
                        }
                        // The handler swaps in the list and clears the shelves on the UI thread, in
                        // the same step as the rebuild, so onReceive never meets a list without its
                        // shelves.
                        handler.obtainMessage(CHANGE_DOWN_PROGRESS, list).sendToTarget();
                    }
                });
            }
        });
    }
    
    @Override
    public void bindView() {
        mask = findViewById(R.id.activity_myalbum_view);
        progress = (ProgressBar) findViewById(R.id.activity_myalbum_progress);
        listview = (ListWidget) findViewById(R.id.activity_myalbum_listview);
        backBtn = (Button) findViewById(R.id.activity_myalbum_title_btn1);
        sortBtn = (TextView) findViewById(R.id.activity_myalbum_title_btn2);
        playingBtn = (Button) findViewById(R.id.activity_myalbum_title_btn3);
        sortList = (ListView) findViewById(R.id.activity_myalbum_sort_listview);
        titleImg = (ImageView) findViewById(R.id.activity_myalbum_title_img);
        // A missing network only shows a toast; view lookup has already finished and setup goes
        // on.
        if(!WebRequest.availableNet(this)){
            Toast.makeText(this, "没有可用网络", 2000).show();
        }
    }
    private void queryMyAlbums(final String yoyorockid) {
        startThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A fresh list replaces the field before the fetch, so the shelf-filling
                    // runnable below reads this new list when it runs.
                    list = new LinkedList<Icon>();
                    // Throws WebException on failure and skips everything below in this try,
                    // including clearing the local store.
                    JSONArray array = service.queryMyAlbums(current, pagesize, yoyorockid);
                    // The local copy is cleared only after a successful fetch, so a failed fetch
                    // leaves the previous albums available to the sorts.
                    lite.clearMyAlbum(yoyorockid);
                    for(int i = 0;i < array.length();i++){
                        JSONObject json = Util.getJsonObject(array,i);
                        Icon icon = new Icon();
                        icon.setSingerImg(Util.getJsonString(json, "s_image_url"));
                        icon.setSingerName(Util.getJsonString(json, "artistname"));
                        // Every album from the web starts at location 0.
                        icon.setLocation(0);
                        icon.setAlbumName(Util.getJsonString(json,"albumname"));
                        icon.setBuy(Util.getJsonInt(json, "buy"));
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
                        icon.setPrice(Util.getJsonString(json, "price"));
                        list.add(icon);
                        // This inner try covers only the local save. A missing field is saved empty
                        // or 0, so an album on a shelf is also kept locally for the sorts.
                        try{
                            String s_image_url = json.optString("s_image_url");
                            lite.addMyAlbum(yoyorockid, json.optInt("albumid"),
                                    json.optString("artistname"), s_image_url,
                                    json.optString("albumname"), json.optString("aintroduction"),
                                    json.optInt("mvnum"), json.optString("artisttypename"),
                                    json.optInt("musicnum"), json.optInt("portraitnum"),
                                    json.optInt("artistid"), json.optString("m_image_url"),
                                    json.optString("bintroduction"),json.optString("release_time")
                                    );
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Shelf views are changed only through a runnable posted to fhandler, not from
                    // this worker thread.
                    fhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for(int i = 0;i < list.size();i++){
                                // A shelf is added only when album i needs a shelf beyond those
                                // that exist. The four empty shelves from bindData or a login
                                // change take the first 12 albums; album 12 is the first to add
                                // one.
                                if(shelfs.size() == i / 3){
                                    ShelfWidget shelf = new ShelfWidget(MyAlbumActivity.this);
                                    shelf.setYoyorockId(yoyorockid);
                                    shelfs.add(shelf);
                                    fhandler.addView(listview,shelf.getBase());
                                }
                                // Each shelf holds three albums, so album i goes on shelf i / 3.
                                // For example, album 7 lands on shelf 2. onReceive finds shelves
                                // by the same rule, so list order and shelf order must match.
                                shelfs.get(i / 3).addALbum(list.get(i));
                            }
                        }
                    });
                    fhandler.setVisibility(View.GONE, mask);
                    fhandler.setVisibility(View.GONE, progress);
                }catch(WebException e){
                    // Marks the list as empty before the error-specific handling below.
                    listview.setHasData(false);
                    // Only types -1, 1 and 2 are handled; for any other type the mask and progress
                    // keep their current visibility and no placeholder is added.
                    switch(e.getType()){
                        case -1:
                            fhandler.toast(MyAlbumActivity.this, "当前无网络连接", 2000);
                            // falls through: same handling as case 1
                        case 1:
                            fhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Places a placeholder entry on the first shelf, which
                                    // bindData or LOGIN_CHANGE created.
                                    shelfs.get(0).addNullAlbum();
                                }
                            });
                            fhandler.setVisibility(View.GONE, mask);
                            fhandler.setVisibility(View.GONE, progress);
                            break;
                        // Same placeholder and hiding as case 1, but without a toast.
                        case 2:
                            fhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shelfs.get(0).addNullAlbum();
                                }
                            });
                            fhandler.setVisibility(View.GONE, mask);
                            fhandler.setVisibility(View.GONE, progress);
                            break;
                    }
                }
            }
        });
    }
    /**
     * Shelves in display order, indexed by album index / 3; every change to them happens either on
     * the UI thread or in a runnable posted to it.
     */
    private List<ShelfWidget> shelfs = new LinkedList<ShelfWidget>();
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * so handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case CHANGE_DOWN_PROGRESS:
                    // The list comes with the message, so list and shelves change in one step here.
                    // Shelves must be cleared before the rebuild: onReceive indexes shelves from 0
                    // with i / 3, and stale shelves would take those slots.
                    list = (List<Icon>) msg.obj;
                    shelfs.clear();
                    listview.clear();
                    // A new shelf starts at every third album and the first one gets the top
                    // background. For example, 7 albums create shelves at i = 0, 3 and 6, which
                    // makes 3 shelves.
                    for(int i = 0;i < list.size();i++){
                        if(i % 3 == 0){
                            ShelfWidget shelf = new ShelfWidget(MyAlbumActivity.this);
                            shelf.setYoyorockId(yoyorockid);
                            if(i == 0)shelf.setBackground(R.drawable.bg_myalbum_shelf_0);
                            shelfs.add(shelf);
                            listview.addView(shelf.getBase());
                        }
                        shelfs.get(i / 3).addALbum(list.get(i));
                    }
                    // Pads the shelves up to five in total, since the loop runs while i <= 4. With
                    // 7 albums, 2 empty shelves are added; with none, 5 are added.
                    for(int i = shelfs.size();i <= 4;i++){
                        ShelfWidget shelf = new ShelfWidget(MyAlbumActivity.this);
                        shelf.setYoyorockId(yoyorockid);
                        System.out.println(yoyorockid+"");
                        shelfs.add(shelf);
                        listview.addView(shelf.getBase());
                    }
                    // The mask and progress shown by the sort worker are hidden here, once the new
                    // shelves are in place.
                    mask.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    protected void onReceive(Context context, Broad broad) {
        switch(broad.getType()){
            case CHANGE_DOWN_PROGRESS:
                // The payload holds the album id at index 0 and the percent done at index 1.
                Object[] values = broad.convertValue(Object[].class);
                int progress = (Integer)values[1];
                int id = (Integer)values[0];
                // The whole list is scanned and every entry with this id is updated; from 100
                // onward the bar is hidden, not set.
                for(int i = 0;i < list.size();i++){
                    Icon icon = list.get(i);
                    if(icon.getAlbumId() == id) {
                        if(progress >= 100){
                            shelfs.get(i / 3).hideProgress(id);
                        }else{
                            shelfs.get(i / 3).setProgress(id,progress);
                        }
                    }
                }
                break;
            case OPEN_MAIN_ACTIVITY:
                if(HttpUtil.hasNet(this)){
                    Intent intent = new Intent(MyAlbumActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(this, "当前无网络，无法访问商店", 2000).show();
                }
                break;
            case LOGIN_CHANGE:
                // this.progress names the field, because the local variable progress declared in
                // the case above hides it.
                this.progress.setVisibility(View.VISIBLE);
                shelfs.clear();
                listview.clear();
                // Reads the account id again, and the shelves below are tagged with the new id.
                yoyorockid = lite.getInfo().getYoyorockid();
                // Resets to the same four starting shelves as bindData. list still holds the
                // previous albums until the worker in queryMyAlbums replaces it.
                for(int i = 0;i < 4;i++){
                    ShelfWidget shelf = new ShelfWidget(this);
                    shelf.setYoyorockId(yoyorockid);
                    if(i == 0) shelf.setBackground(R.drawable.bg_myalbum_shelf_0);
                    shelfs.add(shelf);
                    listview.addView(shelf.getBase());
                }
                queryMyAlbums(yoyorockid);
                break;
            case HIDE_DOWN_PROGRESS:
                // For this type the payload is just the album id.
                int albumId = broad.convertValue(Integer.class);
                for(int i = 0;i < list.size();i++){
                    Icon icon = list.get(i);
                    if(icon.getAlbumId() == albumId) {
                        shelfs.get(i / 3).hideProgress(albumId);
                    }
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the sort list is open closes the list and resets the title image.
        // super.onKeyDown is skipped, so the press never reaches the base handling that would
        // leave the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && isSort){
            sortList.setVisibility(View.GONE);
            titleImg.setBackgroundResource(R.drawable.my_list_hide);
            isSort = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
