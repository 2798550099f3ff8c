/*
 * Shows the album that is playing: title, singer, track list, a seek bar, a mirrored cover image
 * and a lyrics panel that follows playback. Buttons send commands to MusicService, and the
 * service's answers arrive in onReceive, keyed by the five type constants below. A RESUME
 * broadcast builds the list adapter that later UPDATE broadcasts reuse. Lyrics are read on a
 * worker thread into a private map, which is handed to the UI thread through fhandler together
 * with its text rows. bindData and bindListener use views that bindView creates, so bindView has
 * to run first.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrelix.albumstore2.adapter.MusicAdapter;
import com.ralrelix.albumstore2.entity.Album;
import com.ralrelix.albumstore2.entity.Lrc;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.MusicService;
import com.ralrelix.albumstore2.widget.Operate;
import com.ralrelix.albumstore2.widget.ScrollWidget;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralrelix.activity.BaseActivity;
import org.ralrelix.data.Broad;
import org.ralrelix.util.FHandler;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.LocalUtil;
import org.ralrelix.util.ScreenUtil;
import org.ralrelix.util.Util;

/**
 * 正在播放Activity
 * @ClassName: PlayingActivity 
 */
public class PlayingActivity extends BaseActivity
{
	/**
	 * Broadcast types that onReceive switches on; CHNAGE_PROGRESS keeps its spelling wherever it
	 * is used.
	 */
	public static final int RESUME = 0;
	public static final int UPDATE = 1;
	public static final int CHANGE_PLAY_STATE = 2;
	public static final int CHNAGE_PROGRESS = 3;
	public static final int CHANGE_PLAY_MODEL = 4;
	
	private ImageView bgImg;
	private LinearLayout infoLayout;
	private RelativeLayout nameLayout;
	
	private TextView titleText;
	private TextView singerText;
	private TextView albumText;
	private TextView indexText;
	
	private ListView listview;
	private ImageButton nextBtn;
	private Button listBtn;
	private ImageButton playBtn;
	private Button backBtn;
	private ImageButton modelBtn;
	private ImageButton previousBtn;
	private ImageButton shareBtn;
	private ProgressBar progress;
	private SeekBar seekbar;
	private Button showLrcBtn;

	private ScrollWidget scrollWidget;
	private LinearLayout lrcLayout;
	private FrameLayout lrcBtnLayout;
	private ScrollView scroll;

	private MusicAdapter adapter;
	/**
	 * Written on the UI thread by the lyrics-button click and on the slide worker when the slide
	 * ends, so it is volatile.
	 */
	private volatile boolean isInfoing;
	private boolean isListing;
	private boolean isLrc;
	/**
	 * Whether the info panel is slid up; the slide worker flips it, and paging the scroll widget
	 * or opening the share screen resets it to false.
	 */
	private boolean isInfo;
	private boolean isList;
	
	//布局高度
	private int nameLayoutH;
	private int infoLayoutH;
	
	//信息栏及列表切换
	private final int SHOW_INFO = 0;
	private final int HIDE_INFO = 1;
	private final int SHOW_LIST = 2;
	private final int HIDE_LIST = 3;
	
	private AccountLite lite;
	
	/**
	 * Keys are milliseconds rounded to a half second for timed lyrics, or 0, 1, 2… for untimed
	 * lines; each Lrc also records the position of its row.
	 */
	private Map<Integer,Lrc> lrcMap = new HashMap<Integer,Lrc>();
	// the map of the lyrics loaded last; only its loader may show its rows
	private Map<Integer,Lrc> lrcLoading;
	/**
	 * -1 means nothing is highlighted since the last load, which makes moveLrc jump instead of
	 * scroll smoothly.
	 */
	private int lastLrcIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_playing);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Sent on every resume, including a return from ShareActivity.
		send(MusicService.class, MusicService.RESUME_PLAYING_ACTIVITY, 0);
	}
	
	@Override
	public void bindData()
	{
		// A maximum of 100 matches the percentage computed in CHNAGE_PROGRESS.
		seekbar.setMax(100);
		lite = new AccountLite(this);		
		scroll.getLayoutParams().width = ScreenUtil.SCREEN_WIDTH;
		scroll.setBackgroundResource(R.drawable.lrc_bg);
		scrollWidget.setCanMoveOut(false);
		// operateDown shows the lyrics while a drag is under way; operateData runs once paging
		// settles and hides them again only on screen index 0.
		scrollWidget.setOperate(new Operate()
		{
			
			@Override
			public void operateDown() 
			{
				if(scroll.getVisibility() != View.VISIBLE)
					scroll.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void operateData()
			{
				if(scrollWidget.getCurrentScreenIndex() == 0)
				{
					scroll.setVisibility(View.GONE);
				}
				else
				{
					scroll.setVisibility(View.VISIBLE);
					isInfo = false;
				}
			}
		});
	}
	
	@Override
	public void bindListener()
	{	
		//返回-点击
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		//列表-点击播放
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
			{
				send(MusicService.class, MusicService.PLAY_MUSIC_STILL_INDEX, position);
				isList = false;
			}
		});
		
		lrcBtnLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				scroll.setVisibility(View.GONE);
				// Taken here on the UI thread, so a second quick tap finds the slide busy and
				// starts none.
				boolean idle = !isInfoing;
				isInfoing = true;
				startThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// isInfoing stays true for the whole slide. The panel moves 45 px, one pixel
						// per message every 10 ms.
						int t = infoLayout.getTop();
						if(!isInfo)
						{
							// Polls the panel's real top, which only the UI-thread handler
							// changes, one pixel per SHOW_INFO message, until it is 45 px above
							// where it started.
							while(infoLayout.getTop() > t-45)
							{
								handler.sendEmptyMessage(SHOW_INFO);
								Util.isleep(10);
							}
							isInfo = true;
						}
						else
						{
							while(infoLayout.getTop() < t+45)
							{
								handler.sendEmptyMessage(HIDE_INFO);
								Util.isleep(10);
							}
							isInfo = false;
						}
						isInfoing = false;
					}
				},idle);
			}
		});
		
		listBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same button toggles the list and swaps its label between the list and
				// now-playing captions.
				if(listview.getVisibility() == View.VISIBLE)
				{
					listview.setVisibility(View.GONE);
					listBtn.setText("列表");
				}
				else
				{
					listview.setVisibility(View.VISIBLE);
					listBtn.setText("正在播放");
				}
			}
		});
		
		playBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				send(MusicService.class, MusicService.PLAY_MUSIC, 0);
			}
		});
		
		// Consuming every touch stops the lyrics from being dragged by hand, so only moveLrc sets
		// their position.
		scroll.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		//下一首切换
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send(MusicService.class, MusicService.PLAY_MUSIC_NEXT, 0);
			}
		});
		
		//上一首切换
		previousBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send(MusicService.class, MusicService.PLAY_MUSIC_PREVIOUS, 0);
			}
		});
		
		modelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send(MusicService.class, MusicService.CHANGE_PLAY_MODEL, 0);
			}
		});
	}
	
	@Override
	public void bindView()
	{
		bgImg					= (ImageView)findViewById(R.id.activity_playing_bg_img);
		infoLayout				= (LinearLayout)findViewById(R.id.activity_playing_info_layout);
		titleText				= (TextView)findViewById(R.id.activity_playing_title_text);
		albumText				= (TextView)findViewById(R.id.activity_playing_albumname_text);
		singerText				= (TextView)findViewById(R.id.activity_playing_singername_text);
		indexText				= (TextView)findViewById(R.id.activity_playing_index_text);
		
		listview				= (ListView)findViewById(R.id.activity_playing_listview);
		listBtn					= (Button)findViewById(R.id.activity_playing_list_btn);
		progress				= (ProgressBar)findViewById(R.id.activity_playing_loading_progress);
		seekbar					= (SeekBar)findViewById(R.id.activity_playing_seekbar);
		playBtn					= (ImageButton)findViewById(R.id.activity_playing_play_btn);
		backBtn					= (Button)findViewById(R.id.activity_playing_back_btn);
		nextBtn					= (ImageButton)findViewById(R.id.activity_playing_next_btn);
		nameLayout				= (RelativeLayout)findViewById(R.id.activity_playing_name_layout);
		previousBtn				= (ImageButton)findViewById(R.id.activity_playing_previos_btn);
		modelBtn				= (ImageButton)findViewById(R.id.activity_playing_model_btn);
		shareBtn				= (ImageButton)findViewById(R.id.activity_playing_share_btn);
		scrollWidget			= (ScrollWidget)findViewById(R.id.activity_playing_scrollwidget);
		
		//显示歌词按钮-动态创建界面
		showLrcBtn = new Button(this);
		showLrcBtn.setBackgroundResource(R.drawable.btn_lrc);
		
		lrcBtnLayout = new FrameLayout(this);
		lrcBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.SCREEN_WIDTH,LinearLayout.LayoutParams.MATCH_PARENT));
		// One fifth of the screen wide, with a height derived from 64 and 56 and that width; it
		// sits bottom-right, raised a fifth of the screen height.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.SCREEN_WIDTH/5,Util.getScalePicHeight(64, 56, ScreenUtil.SCREEN_WIDTH/5));
		lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		lp.bottomMargin = ScreenUtil.SCREEN_HEIGHT/5;
		lrcBtnLayout.addView(showLrcBtn,lp);
		// Adds the button page and then the lyrics page to the scroll widget, after any children
		// it already has.
		scrollWidget.addView(lrcBtnLayout);
		
		//歌词-动态创建界面
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.SCREEN_WIDTH,LinearLayout.LayoutParams.MATCH_PARENT));
		
		scroll						= new ScrollView(this);
		lrcLayout					= new LinearLayout(this);
		lrcLayout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(lrcLayout);
		
		frameLayout.addView(scroll,new FrameLayout.LayoutParams(ScreenUtil.SCREEN_WIDTH,FrameLayout.LayoutParams.MATCH_PARENT));
		scrollWidget.addView(frameLayout);
		
		listview.setDivider(null);//去掉listview分隔线
	}

	/**
	 * Moves views by calling layout directly: the info panel one pixel per message, and the list
	 * ten pixels per message, clamped to a 320 px strip between -320 and 0.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case SHOW_INFO:
					infoLayout.layout(infoLayout.getLeft(), infoLayout.getTop()-1, infoLayout.getRight(), infoLayout.getBottom()-1);
					break;
				case HIDE_INFO:
					infoLayout.layout(infoLayout.getLeft(), infoLayout.getTop()+1, infoLayout.getRight(), infoLayout.getBottom()+1);
					break;
				case SHOW_LIST:
					// Example: a left of -5 would become 5, which passes 0, so the list snaps to
					// 0..320 instead.
					if(listview.getLeft()+10 <=0)
						listview.layout(listview.getLeft()+10,listview.getTop(),listview.getRight()+10,listview.getBottom());
					else
						listview.layout(0,listview.getTop(),320,listview.getBottom());
					break;
				case HIDE_LIST:
					// Example: a left of -315 would become -325, so the list snaps to -320..0.
					if(listview.getLeft()-10 >=-320)
						listview.layout(listview.getLeft()-10,listview.getTop(),listview.getRight()-10,listview.getBottom());
					else
						listview.layout(-320,listview.getTop(),0,listview.getBottom());
					break;
			}
		}
	};
	
	@Override
	protected void onReceive(Context context,Broad broad)
	{
		switch(broad.getType())
		{
			// Only RESUME creates the adapter; an UPDATE that arrives before any RESUME finds it
			// null, and its catch drops the whole update.
			case RESUME:
				final Album resumeAlbum = broad.convertValue(Album.class);
				titleText.setText(resumeAlbum.getNowMusic().getName());
				singerText.setText(resumeAlbum.getSingeName());
				albumText.setText("《"+resumeAlbum.getName()+"》");
				// Shown one-based: index 0 of a 12-track album reads "1/12".
				indexText.setText((resumeAlbum.getIndex()+1)+"/"+resumeAlbum.length());
				adapter = new MusicAdapter(this,resumeAlbum);
				listview.setAdapter(adapter);
				Log.e("","resumeAlbum.getmImg()~~~~~~~~~~"+resumeAlbum.getmImg());
				drawImg(bgImg,resumeAlbum.getmImg());
				// As on UPDATE: a resume, e.g. back from sharing, loads the rows again.
				lrcLayout.removeAllViews();
				creatLrc(resumeAlbum);
				// Replaced on every RESUME and UPDATE so the share screen gets the album from the
				// latest broadcast.
				shareBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						isInfo = false;
						Intent intent = new Intent(PlayingActivity.this,ShareActivity.class);
						intent.putExtra("albumname", resumeAlbum.getName());
						intent.putExtra("artistname", resumeAlbum.getSingeName());
						startActivity(intent);
					}
				});
				break;
			case UPDATE:
				try
				{
					final Album updateAlbum = broad.convertValue(Album.class);
					titleText.setText(updateAlbum.getNowMusic().getName());
					indexText.setText((updateAlbum.getIndex()+1)+"/"+updateAlbum.length());
					adapter.setAlbum(updateAlbum);
					adapter.notifyDataSetChanged();//更新数据
					
					lrcLayout.removeAllViews();
					creatLrc(updateAlbum);
					shareBtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							isInfo = false;
							Intent intent = new Intent(PlayingActivity.this,ShareActivity.class);
							intent.putExtra("albumname", updateAlbum.getName());
							intent.putExtra("artistname", updateAlbum.getSingeName());
							startActivity(intent);
						}
					});
					
				}catch(Exception e){}
				break;
			case CHANGE_PLAY_STATE:
				int state = broad.convertValue(Integer.class);
				// State 0 shows the play icon; any other value shows pause.
				playBtn.setBackgroundResource(state == 0?R.drawable.btn_play:R.drawable.btn_pause);
				break;
			case CHNAGE_PROGRESS:
				Object[] os = broad.convertValue(Object[].class);
				int current = (Integer)os[0];
				int duration =(Integer)os[1];
				// Example: 45000 of 180000 ms gives 4500000 / 180000 = 25.
				seekbar.setProgress((current * 100) / duration);//更新进度条
				
				// Rounds up to the next half-second key: 83240 gives 83500 and 83700 gives 84000,
				// so a line tagged 01:23.20 (key 83000) matches while current is 82500 to 82999.
				int lrcTime;
				if(current % 1000 < 500)
					lrcTime = current / 1000 * 1000 + 500;
				else
					lrcTime = current / 1000 * 1000 + 1000;
				if(lrcMap.containsKey(lrcTime))
				{
					try
					{
						resetLrcText();
						int lrcIndex = lrcMap.get(lrcTime).getIndex();
						moveLrc(lrcIndex*18);//歌词跟随
						TextView tv = (TextView)lrcLayout.getChildAt(lrcIndex+10);
						tv.setTextSize(15);
						tv.setTextColor(Color.argb(255, 102, 204, 255));
						lastLrcIndex = lrcIndex;
					}catch(Exception e){}
				}
				
				break;
			case CHANGE_PLAY_MODEL:
				// 0 shows loop, 1 single and 2 random; any other value leaves the icon as it was.
				int model = broad.convertValue(Integer.class);
				if(model == 0)
					modelBtn.setBackgroundResource(R.drawable.btn_loop);
				if(model == 1)
					modelBtn.setBackgroundResource(R.drawable.btn_single);
				if(model == 2)
					modelBtn.setBackgroundResource(R.drawable.btn_random);
				break;
		}
	}

	/**
	 * Loads the cover from the picture cache folder and mirrors it on a worker thread, then posts
	 * only the sizing and setImageBitmap to the UI thread.
	 */
	private void drawImg(final ImageView img,final String path)
	{
		startThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The progress bar is hidden on both the failure and success paths.
				fhandler.setVisibility(View.VISIBLE, progress);
				final Bitmap bitmap = HttpUtil.getBitmap("/sdcard/AlbumStore2/cache/pic/", path);
				if(bitmap==null)
				{
					fhandler.setVisibility(View.GONE, progress);
				}
				else
				{
					final Bitmap mirror = createMirrorBitmap(bitmap);
					fhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							bgImg.getLayoutParams().width = ScreenUtil.SCREEN_WIDTH;
							// Keeps the aspect ratio at screen width: a 300x300 cover mirrors to
							// 300x600, and on a 480 px screen that becomes 960 px tall.
							bgImg.getLayoutParams().height = getScalePicHeight(mirror.getWidth(),mirror.getHeight(),ScreenUtil.SCREEN_WIDTH);
							bgImg.setImageBitmap(mirror);
						}
					});
					fhandler.setVisibility(View.GONE, progress);
				}
			}
		});
	}
	
	private void creatLrc(final Album album)
	{
		// Cleared on the calling thread; the worker reads the file into a map of its own, which
		// becomes lrcMap on the UI thread with its rows, and only if no later song has started
		// loading. Progress updates meanwhile find no keys and highlight nothing.
		lastLrcIndex = -1;
		lrcMap.clear();
		final Map<Integer,Lrc> map = lrcLoading = new HashMap<Integer,Lrc>();
		startThread(new Runnable()
		{
			@Override
			public void run()
			{
				creatLrc(album,lite.getInfo().getYoyorockid(),map);
				fhandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A worker from an earlier song that finishes late sees that lrcLoading
						// has been replaced, and drops its map and rows.
						if(lrcLoading != map)
							return;
						lrcMap = map;
						//lrcMap按时间排序
						Object[] os = lrcMap.keySet().toArray();
						Arrays.sort(os);
						//先加入空信息
						addNullLrc(10);
						//把lrcMap的歌词加入lrcLayout
						int index = 0;
						for(Object key : os)
						{
							try
							{
								TextView tv = new TextView(PlayingActivity.this);
								tv.setTextColor(Color.WHITE);
								tv.setTextSize(13);
								tv.setText(lrcMap.get(key).getText());
								tv.setGravity(Gravity.CENTER);//居中
								tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 18));
								// Records the row's position counted after the leading blank rows;
								// CHNAGE_PROGRESS adds the 10 back to find the child view.
								lrcMap.get(key).setIndex(index);
								lrcLayout.addView(tv);
								index++;
							}catch(Exception e){}
						}
						addNullLrc(10);
					}
				});
			}
		});
	}
	
	// Fills the given map, the loader's own, not the field it shadows.
	private void creatLrc(Album album,String yoyorockid,Map<Integer,Lrc> lrcMap)
	{
		try
		{
			String url = album.getNowMusic().getLrc();
			String filename = url.substring(url.lastIndexOf("/")+1);
			String dir = "/sdcard/AlbumStore2/album/"+yoyorockid+"/"+album.getId()+"/lrc/";
			//如果本地不存在则下载
			if(!LocalUtil.exits(dir+filename))
				HttpUtil.writeLrc(album.getNowMusic().getLrc(), dir);
			//读取本地歌词
			boolean isLrc =false;
			FileReader fr;
				fr = new FileReader(dir+filename);
			BufferedReader read = new BufferedReader(fr);
			int count=0;
			while(true)
			{
				String line=read.readLine();
				if(line==null)
				{
					fr.close();
					break;
				}
				// Matches each mm:ss.xx tag; a line with several tags puts the same text under
				// each of their times, and a later line with the same time overwrites the earlier
				// one.
				Pattern p =Pattern.compile("[0-9][0-9]\\:[0-9][0-9]\\.[0-9][0-9]");
				Matcher m = p.matcher(line);
				//该text是否有时间标签
				while (m.find())
				{
					isLrc =true;
					String s =m.group();
					int time=0;
					// Example: "[01:23.67]Hello" gives 60000 + 23000 + 500 = 83500 with text
					// "Hello"; hundredths of 50 or less add 0.
					time += Integer.valueOf(s.substring(0, 2))*60*1000;
					time += Integer.valueOf(s.substring(3, 5))*1000;
					int hundredths = Integer.valueOf(s.substring(6, 8));
					time +=(hundredths>50?500:0);
					String text = line.substring(line.lastIndexOf("]")+1);
					lrcMap.put(time, new Lrc(text));
				}
				// Untimed lines are kept under 0, 1, 2… only until the first timed tag is seen;
				// after that, lines without a tag are skipped.
				if(!isLrc)
				{
					lrcMap.put(count, new Lrc(line));
					count++;
				}
			}
			read.close();
		} 
		catch (Exception e)
		{
			// Any failure while downloading or reading leaves the map holding whatever was parsed
			// before it.
			e.printStackTrace();
		}				
	}
	
	/**
	 * Blank rows, 18 px each like the lyric rows; creatLrc adds ten before and ten after the
	 * lyrics so the first and last lines can reach the highlight position.
	 */
	private void addNullLrc(int length)
	{
		for(int i=0;i<length;i++)
		{
			TextView tv = new TextView(this);
			tv.setTextSize(12);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 18));
			lrcLayout.addView(tv);
		}
	}
	
	/**
	 * Resets every child, blank rows included, to white 12sp before the current line is
	 * highlighted.
	 */
	private void resetLrcText()
	{
		for(int i=0;i<lrcLayout.getChildCount();i++)
		{
			final TextView tv = (TextView)lrcLayout.getChildAt(i);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
		}
	}
	
	/**
	 * The first highlight after a load jumps straight to y; later ones start a thread that scrolls
	 * down one pixel every 20 ms and never moves up when y is above the current scroll.
	 */
	private void moveLrc(final int y)
	{
		if(lastLrcIndex == -1)
			scroll.scrollTo(0, y);
		else
		{
			startThread(new Runnable()
			{
				@Override
				public void run()
				{
					int nowY = scroll.getScrollY();
					while(nowY<y)
					{
						fhandler.scrollTo(scroll, ++nowY);
						isleep(20);
					}
				}
			});
		}
	}
	
	/**
	 * 
	 * @Description: 生成带倒影的图片
	 * @param src
	 * @return Bitmap
	 */
	private Bitmap createMirrorBitmap(Bitmap src)
	{
		final int width = src.getWidth();
		final int height = src.getHeight();
		final Bitmap tagBitmap = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);
		final Bitmap mirrorbiBitmap = Bitmap.createBitmap(src, 0, 0, width,height, matrix, false);
		final Canvas canvas = new Canvas(tagBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(mirrorbiBitmap, 0, height, null);			
		final Paint paint = new Paint();
		final LinearGradient shader = new LinearGradient(0, height, width, 0, 0x64000000, 0x64000000,Shader.TileMode.CLAMP);		
		paint.setShader(shader);
		canvas.drawRect(0, height, width, height * 2, paint);
		return tagBitmap;
	}
	
	/**
	 *        按屏幕宽度等比缩放求高度
	 * 
	 * Pw 原宽
	 * Ph 原高
	 * Sw 缩放宽度
	 */
	public int getScalePicHeight(int Pw,int Ph,int Sw)
	{
		return (Sw*Ph)/Pw;
	}
	
}
