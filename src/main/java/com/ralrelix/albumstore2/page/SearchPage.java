/*
 * Shows a search page with two views: a cloud of weighted hot keywords, and a paged list of album
 * results for the chosen keyword. Keywords come from WebService on a worker thread and are laid
 * out as centred rows in the word list. Submitting text or tapping a word stores keyStr, clears
 * the results and calls queryAlbums, which loads one page per call. A session counter lets older
 * album replies give up once a newer query starts. Worker threads touch views only through
 * fhandler posts. bindView assigns every view and the service, so it must run before bindData and
 * bindListener, which use them.
 */
package com.ralrelix.albumstore2.page;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.entity.JsonArrayData;
import com.ralrelix.albumstore2.lite.AccountLite;
import com.ralrelix.albumstore2.service.WebService;
import com.ralrelix.albumstore2.widget.ETWidget;
import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.Operate;
import com.ralrelix.albumstore2.widget.VAlbumWidget;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.net.WebException;
import org.ralrelix.util.Util;
import org.ralrelix.widget.Page;

public class SearchPage extends Page {
	private int keyPageIndex = 1;
	/**
	 * showResult and hideResult reset this to 0, so a new search asks for page 0 first; each
	 * overBottom increments it before asking for the next page.
	 */
	private int resultPageIndex = 1;
	private int resultPageSize = 6;

	/**
	 * Set true by queryKey and showResult and false by onDestory; worker loops test it so they
	 * stop adding data once the page is destroyed.
	 */
	private boolean canLoad;
	private List<Icon> list = new LinkedList<Icon>();
	private String keyStr = "";
	private List<KeyEntity> keyList = new LinkedList<KeyEntity>();
	private ETWidget etWidget;
	private ImageView detelteBtn;
	private TextView resultText;
	private ListWidget wordList;
	private ListWidget resutList;
	private ProgressBar progressBar;
	private TextView nodataText;
	
	private WebService service;
			
	/**
	 * Incremented by every queryAlbums call; workers compare this live field with the session id
	 * returned by the server and return early on a nonzero mismatch. For example, two quick
	 * searches make it 1 and then 2, so a late reply tagged 1 is dropped.
	 */
	private int sessionid;
	private String yoyorockid;

	/**
	 * Both arrays are indexed by a keyword's weight: weights 1, 2 and 3 give text sizes 16, 19 and
	 * 24 with the matching colours. A weight outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] size = {0, 16, 19, 24};
	private String[] colors = {"" , "#ff000000", "#ff9f9f9f","#ff0e92ee"};

	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.page_search);
	}
	
	/**
	 * Clearing canLoad makes running keyword and album workers stop at their next check.
	 */
	public void onDestory() {
		super.onDestory(true);
		canLoad = false;
	}

	/**
	 * Starts in keyword mode with an empty result list and the default prompt, begins loading
	 * keywords, then reads the account id that queryAlbums sends.
	 */
	public void bindData() {
		detelteBtn.setVisibility(View.GONE);
		resutList.setModel(ListWidget.MODEL_LOAD);
		wordList.setModel(ListWidget.MODEL_LOAD);
		setResultText(false, 0);
		queryKey();
		
		AccountLite lite = new AccountLite(context);
		yoyorockid = lite.getInfo().getYoyorockid();
	}
	
	public void bindListener() {
		etWidget.setOperate(new Operate() {
			@Override
			public void operateDown() {
				detelteBtn.setVisibility(View.GONE);
				hideResult();
			}
			
			@Override
			public void operateData() {
				detelteBtn.setVisibility(View.VISIBLE);
			}
		});
		
		etWidget.setOnSearchListener(new ONSearchListener());
		detelteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etWidget.setInpurTextStr("");
			}
		});
		
		resutList.setOnScrollListener(new ListWidget.ScrollListener() {
			@Override
			public void overBottom() {
				resultPageIndex++;
				queryAlbums();
			}
		});
		
		wordList.setOnScrollListener(new ListWidget.ScrollListener() {
			@Override
			public void overBottom() {
				wordList.completeListener();
			}
		});
	}
	
	public void bindView() {
		etWidget = (ETWidget) findViewById(R.id.page_search_top_text);
		detelteBtn = (ImageView) findViewById(R.id.page_search_top_delete_btn);
		resultText = (TextView) findViewById(R.id.page_search_result_num_text);
		wordList = (ListWidget) findViewById(R.id.page_search_listview);
		resutList = (ListWidget) findViewById(R.id.page_search_result_listview);
		progressBar = (ProgressBar) findViewById(R.id.page_search_prograss);
		nodataText = (TextView) findViewById(R.id.page_search_nodata_text);
		service = new WebService();
	}
	
	/**
	 * yet selects the found-count message built from listNum; otherwise the default hot-searches
	 * prompt is shown.
	 */
	private void setResultText(boolean yet, int listNum) {
		if(yet)
			resultText.setText("找到" + listNum + "相关专辑");
		else
			resultText.setText("大家都在搜...");
	}

	/**
	 * Fetches 36 keywords (3 × 12) for keyPageIndex off the UI thread and appends them to keyList,
	 * then posts addWords. A WebException hides the spinner and shows the exception's message
	 * instead.
	 */
	private void queryKey() {
		canLoad = true;
		progressBar.setVisibility(View.VISIBLE);
		progressBar.refreshDrawableState();
		nodataText.setVisibility(View.GONE);
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray array = service.getKey(keyPageIndex, 3 * 12);
					
					for (int i = 0; canLoad && i < array.length(); i++) {
						JSONObject object = Util.getJsonObject(array, i);
						KeyEntity keyEntity = new KeyEntity();
						keyEntity.setWeight(Util.getJsonInt(object, "weights"));
						keyEntity.setValue(Util.getJsonString(object, "value"));
						keyList.add(keyEntity);
					}
					
					fhandler.post(new Runnable() {
						@Override
						public void run() {
							addWords();
						}
					});
					
				} catch (final WebException e) {
					e.printStackTrace();
					fhandler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							nodataText.setVisibility(View.VISIBLE);
							nodataText.setText(e.getMsg());
						}
					});
				}
			}
		});
	}

	/**
	 * Estimates a word's on-screen width as character count times its text size; for example, a
	 * 4-letter word of weight 2 gives 4 × 19 = 76.
	 */
	private int getWordLength(int i) {
		KeyEntity key = keyList.get(i);
		
		return key.getValue().length() * size[key.getWeight()];
	}

	private void queryAlbums() {
		// 隐藏缺省页
		nodataText.setVisibility(View.GONE);
		// Raising the counter before the thread starts means any worker from an earlier call sees
		// a different value and stops.
		sessionid++;
		startThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the current page, page size, account id and the keyword URL-encoded
					// twice by String2utf8, tagged with this call's session id.
					JsonArrayData jd = service.queryAlbumsSession(resultPageIndex, resultPageSize, yoyorockid, 1, String2utf8(keyStr),sessionid);
					// each query fills its own list, which no other thread touches
					final List<Icon> list = new LinkedList<Icon>();
					for (int i = 0; canLoad && i < jd.getArr().length(); i++) {
							// Re-checked for every item so a destroyed page or a newer query ends
							// parsing part-way.
							if(!canLoad || (sessionid !=jd.getSessionid() && jd.getSessionid()!=0)) return;
							JSONObject json = Util.getJsonObject(jd.getArr(), i);
							Icon icon = new Icon();
							icon.setSingerImg(Util.getJsonString(json, "s_image_url"));
							icon.setSingerName(Util.getJsonString(json, "artistname"));
							icon.setAlbumTypeName(Util.getJsonString(json, "albumtypename"));
							icon.setLocation(0);
							icon.setAlbumName(Util.getJsonString(json, "albumname"));
							if (Util.contains(json, "buy"))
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
					}
				   Util.isleep(2000);
				   if (canLoad) {
				   for (final Icon icon : list) {
					   // The stale-session check is repeated here because a newer query may have
					   // started during the sleep.
					   if(sessionid !=jd.getSessionid() && jd.getSessionid()!=0) return;
					   final VAlbumWidget widget = new VAlbumWidget(context, icon);
    					fhandler.post(new Runnable() {
    						@Override
    						public void run() {
    							resutList.addView(widget.getBase());
    							//检索中的专辑，隐藏右侧首字母
    							widget.setIndexVisibility(View.GONE);
    						}
    					});
    				}
					   fhandler.setVisibility(View.GONE, progressBar);
	    			
					   // Posted after all the widget posts, so on the same handler it runs after
					   // them and the child count includes the new page: for example, a second
					   // page of 6 gives 12.
					   fhandler.post(new Runnable() {
						   @Override
						   public void run() {
							   list.clear();
				   			resutList.completeListener();
				   			setResultText(true, resutList.getChildCount());
						   }
				   });
				}
				} catch (final WebException e) {
						e.printStackTrace();
					// Type 1 only ends the list's loading state; type 2 also hides the spinner,
					// shows the no-matching-albums text and sets the count to 0. Other types do
					// nothing beyond printing the trace.
					switch(e.getType()){
					    case 1:
					    	Util.isleep(2000);
					    	fhandler.post(new Runnable() {
	    						@Override
	    						public void run() {
	    							resutList.completeListener(1);
	    						}
	    					});
					    	break;
					    case 2:
					    	Util.isleep(2000);
					    	fhandler.post(new Runnable() {
	    						@Override
	    						public void run() {
	    							resutList.completeListener(1);
	    							progressBar.setVisibility(View.GONE);
	    							nodataText.setText("没有符合条件的专辑");
	    							nodataText.setVisibility(View.VISIBLE);
	    							setResultText(true, 0);
	    						}
	    					});
					    	break;
					    }
						
					}

			}

		});
	}

	/**
	 * Switches to the result list, shows the spinner, clears old results and loads the first page
	 * for the current keyStr.
	 */
	private void showResult() {
		resutList.setVisibility(View.VISIBLE);
		wordList.setVisibility(View.GONE);
		// 显示加载
		progressBar.setVisibility(View.VISIBLE);
		progressBar.refreshDrawableState();
		list.clear();
		resutList.removeAllViews();
		canLoad = true;
		resultPageIndex = 0;
		queryAlbums();
	}
	
	/**
	 * Returns to the keyword view and clears results and the page index; sessionid is left
	 * unchanged.
	 */
	private void hideResult() {
		resutList.setVisibility(View.GONE);
		wordList.setVisibility(View.VISIBLE);
		list.clear();
		resultPageIndex = 0;
		resutList.removeAllViews();
		setResultText(false, 0);
		nodataText.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the submitted text as the keyword, then starts a fresh result search.
	 */
	private class ONSearchListener implements ETWidget.OnSearchListener {
		@Override
		public void onSearch(String keyStr) {
			SearchPage.this.keyStr = keyStr;
			showResult();
		}
	}
	
	/**
	 * One hot keyword: weight indexes size and colors, value is the text shown and searched.
	 */
	private class KeyEntity {
		private int weight;
		private String value;

		public int getWeight() {
			return weight;
		}

		public void setWeight(int weight) {
			this.weight = weight;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
	
	/**
	 * Encodes the text twice, so "a b" becomes "a+b" and then "a%2Bb". If encoding throws, the
	 * input is returned unchanged.
	 */
	private String String2utf8(String str) {
		try {
			str = URLEncoder.encode(URLEncoder.encode(str,"utf-8"),"utf-8");
		} catch (Exception e1) {}
		return str;
	}
	
	/**
	 * Each keyword view's id is its index in keyList, set in addWords, so the tap looks up that
	 * word, shows it in the input and searches it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			keyStr = keyList.get(v.getId()).getValue();
			etWidget.setInpurTextStr(keyStr);
			showResult();
		}
	};
	
	/**
	 * Builds keyword rows 32 high, assuming a 320-wide row, each holding up to three words centred
	 * horizontally; i advances by the number of words placed in the row.
	 */
	private void addWords() {
			for(int i = 0; i < keyList.size();) {
				FrameLayout mainLay = new FrameLayout(context);
				wordList.addView(mainLay);
				mainLay.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
				mainLay.getLayoutParams().height = 32;
				LinearLayout lay = new LinearLayout(context);
				FrameLayout.LayoutParams lp =  new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 32);
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				mainLay.addView(lay, lp);
				lay.setOrientation(LinearLayout.HORIZONTAL);
				
				// With three or more words left, the first three are measured. Under 280 all three
				// fit: widths 60, 76 and 48 give total 184 and margin (320 − 184) / 4 = 34 before
				// the second and third word. Otherwise the third waits for the next row: widths
				// 120, 100 and 72 give 292, so the margin is (320 − 220) / 3 = 33.
				if (i + 2 < keyList.size()) {
					int marginLeft;
					int total = getWordLength(i) + getWordLength(i + 1)+ getWordLength(i + 2);
					if(total < 280)
						marginLeft = (320 - total)/4;
					else
						marginLeft = (320 - total + getWordLength(i + 2))/3;
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					TextView text = new TextView(context);
					text.setText(keyList.get(i).getValue());
					text.setTextSize(size[keyList.get(i).getWeight()]);
					text.setTextColor(Color.parseColor(colors[keyList.get(i).getWeight()]));
					text.setId(i);
					text.setOnClickListener(listener);
					text.setSingleLine(true);
					lay.addView(text, lp3);
					
					LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp4.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					lp4.leftMargin = marginLeft;
					TextView text1 = new TextView(context);
					text1.setText(keyList.get(i + 1).getValue());
					text1.setTextSize(size[keyList.get(i + 1).getWeight()]);
					text1.setTextColor(Color.parseColor(colors[keyList.get(i + 1).getWeight()]));
					text1.setId(i + 1);
					text1.setOnClickListener(listener);
					text1.setSingleLine(true);
					lay.addView(text1, lp4);
					
					if(total < 280) {
						TextView text2 = new TextView(context);
						text2.setText(keyList.get(i + 2).getValue());
						text2.setTextSize(size[keyList.get(i + 2).getWeight()]);
						text2.setTextColor(Color.parseColor(colors[keyList.get(i + 2).getWeight()]));
						text2.setId(i + 2);
						text2.setOnClickListener(listener);
						text2.setSingleLine(true);
						lay.addView(text2, lp4);
						i = i + 3;
					} else
						i = i + 2;
				}else if(i + 2 == keyList.size()) {
					int total = getWordLength(i) + getWordLength(i + 1);
					int marginLeft = (320 - total)/3;
					LinearLayout.LayoutParams lpo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpo.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					TextView textk = new TextView(context);
					textk.setText(keyList.get(i).getValue());
					textk.setTextSize(size[keyList.get(i).getWeight()]);
					textk.setTextColor(Color.parseColor(colors[keyList.get(i).getWeight()]));
					textk.setId(i);
					textk.setOnClickListener(listener);
					textk.setSingleLine(true);
					lay.addView(textk, lpo);
					
					TextView textj = new TextView(context);
					textj.setText(keyList.get(i + 1).getValue());
					textj.setTextSize(size[keyList.get(i + 1).getWeight()]);
					textj.setTextColor(Color.parseColor(colors[keyList.get(i + 1).getWeight()]));
					textj.setId(i + 1);
					textj.setOnClickListener(listener);
					textj.setSingleLine(true);
					LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp4.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					lp4.leftMargin = marginLeft;
					lay.addView(textj, lp4);
					i = i + 2;
				} else {
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					lp3.leftMargin = 20;
					TextView text = new TextView(context);
					text.setText(keyList.get(i).getValue());
					text.setTextSize(size[keyList.get(i).getWeight()]);
					text.setTextColor(Color.parseColor(colors[keyList.get(i).getWeight()]));
					text.setId(i);
					text.setOnClickListener(listener);
					text.setSingleLine(true);
					lay.addView(text, lp3);
					i++;
				}
			}
		// Runs on the UI thread after the rows are built, replacing the spinner with the keyword
		// cloud.
		progressBar.setVisibility(View.GONE);
	}
}
