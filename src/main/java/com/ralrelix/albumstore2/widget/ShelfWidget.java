/*
 * Shows up to three album covers on a shelf, and getField picks each slot's frame, cover image,
 * state overlay or progress text from a slot number and a field-type constant. addALbum fills
 * slots left to right, draws the cached cover and starts a background check of the album's local
 * music folder. That check reports to the handler, which then shows or hides the slot's state
 * overlay. Taps on a filled slot open AlbumActivity, but once addNullAlbum has marked the shelf
 * empty, a tap on the middle slot broadcasts to MyAlbumActivity instead. bindView must run before
 * any other method, since they all use the view fields it sets.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.AlbumActivity;
import com.valvivia.albumstrore2.mm.MyAlbumActivity;
import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Icon;

import org.ralrelix.data.Broad;
import org.ralrelix.util.HttpUtil;
import org.ralrelix.util.LocalUtil;
import org.ralrelix.widget.Widget;

public class ShelfWidget extends Widget {
	
	
	private FrameLayout shelf1Layout;
	private FrameLayout shelf2Layout;
	private FrameLayout shelf3Layout;
	private ImageView shelf1Img;
	private ImageView shelf2Img;
	private ImageView shelf3Img;
	private ImageView shelf1FrontImg;
	private ImageView shelf2FrontImg;
	private ImageView shelf3FrontImg;
	private FrameLayout shelfLayout;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	
	/**
	 * Next free slot, from 0 to 3; only addALbum raises it, and once it reaches 3 further albums
	 * are ignored.
	 */
	private int index;
	
	/**
	 * Field-type selectors for getField; they are switch case labels, so they must stay distinct
	 * constants.
	 */
	private final int LAYOUT = 0;
	private final int IMG = 1;
	private final int STATE = 2;
	private final int PROGRESS = 3;
	
	/**
	 * Album shown in each slot; an entry stays null until addALbum fills it, and setProgress,
	 * hideProgress and viewAlbum skip null entries.
	 */
	private Icon[] icons = new Icon[3];
	/**
	 * Set by addNullAlbum and cleared by addALbum; the middle slot's click listener reads it to
	 * choose between broadcasting and opening the album.
	 */
	private boolean isNull;
	
	/**
	 * Forms part of the local folder path in checkLocal, so set it before addALbum, because the
	 * background thread reads it when it runs.
	 */
	private String yoyorockid;
	

	public ShelfWidget(Context context) {
		super(context);
		
	}

	@Override
	protected void onCreate(Context context) {
		setContentView(context, R.layout.widget_shelf);
		
	}
	
	/**
	 * Example: with index 2 the album goes into the third slot and index becomes 3, so a fourth
	 * call changes nothing.
	 */
	public void addALbum(Icon icon) {
		if (this.index < 3) {
			this.icons[this.index] = icon;
			this.getField(this.index, LAYOUT).setVisibility(View.VISIBLE);
			Drawable drawable = HttpUtil.getDrawable("/sdcard/AlbumStore2/cache/pic/", icon.getSimgurl());
			((ImageView)this.getField(this.index, IMG)).setBackgroundDrawable(drawable);
			int albumid = icon.getAlbumId();
			// Passes the slot number before the increment, so the handler later updates the
			// overlay of this album's own slot.
			this.checkLocal(albumid, this.index);
			this.index ++;
			this.isNull = false;
		}
	}
	
	/**
	 * Uses only the middle slot: the image is resized to 90 by 90 with zero top and left margins
	 * and shows the placeholder. index and icons are left as they are.
	 */
	public void addNullAlbum() {
		this.getField(1, LAYOUT).setVisibility(View.VISIBLE);
		ImageView img = (ImageView)this.getField(1, IMG);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)img.getLayoutParams();
		params.topMargin = 0;
		params.leftMargin = 0;
		params.width = 90;
		params.height = 90;
		img.setLayoutParams(params);
		img.setBackgroundResource(R.drawable.ic_no_myalbum);
		this.isNull = true;
	}
	
	public void setYoyorockId(String yoyorockid) {
		this.yoyorockid = yoyorockid;
	}
	
	/**
	 * Updates every slot whose album id matches; for example, albumid 7 with persent 45 shows
	 * "45%", and an id that is in no slot changes nothing.
	 */
	public void setProgress(int albumid, int persent) {
		for (int i = 0; i < 3; i ++) {
			if (this.icons[i] != null && this.icons[i].getAlbumId() == albumid) {
				TextView v = (TextView) this.getField(i, PROGRESS);
				v.setVisibility(View.VISIBLE);
				v.setText(persent + "%");
			}
		}
	}
	
	public void hideProgress(int albumid) {
		for (int i = 0; i < 3; i ++) {
			if (this.icons[i] != null && this.icons[i].getAlbumId() == albumid) {
				this.getField(i, PROGRESS).setVisibility(View.GONE);
			}
		}
	}
	
	public void setBackground(int id) {
		this.shelfLayout.setBackgroundResource(id);
	}
	
	/**
	 * An empty slot does nothing. Otherwise the album's fields go into a Bundle under "album" with
	 * "etrance" set to 1, the same keys VAlbumWidget uses except for price.
	 */
	private void viewAlbum(int i) {
		Icon icon = icons[i];
		if (icon != null) {
			Intent intent = new Intent(this.context, AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("albumid", icon.getAlbumId());	// 专辑id
			bundle.putString("albumname", icon.getAlbumName());	// 专辑名称
			bundle.putInt("buy", icon.getBuy());
			bundle.putString("albuminfo", icon.getAlbuminfo());	// 专辑简介
			bundle.putString("publish", icon.getPublish());	// 专辑发行
			bundle.putInt("mvnum", icon.getMvNum());
			bundle.putInt("musicnum", icon.getMusicNum());
			bundle.putInt("portraitnum", icon.getPortraitnum());
			bundle.putString("artisttype", icon.getArtisttype());	// 类型
			bundle.putString("artistname", icon.getSingerName());	// ARTIST
			bundle.putString("simgurl", icon.getSimgurl());
			bundle.putString("mimgurl", icon.getMimgurl());
			bundle.putString("artistinfo", icon.getArtistinfo());
			bundle.putString("albumtypename", icon.getAlbumTypeName());
			bundle.putInt("artistid", icon.getArtistId());
			intent.putExtra("album", bundle);
			intent.putExtra("etrance", 1);
			this.context.startActivity(intent);
		}
	}

	@Override
	public void bindData() {
		
	}

	@Override
	public void bindListener() {
		this.shelf1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewAlbum(0);
			}
		});
		this.shelf2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the placeholder is shown, slot 1 holds no icon, so the tap broadcasts
				// OPEN_MAIN_ACTIVITY with the value 0 instead of calling viewAlbum.
				if (isNull)
					send(MyAlbumActivity.class, MyAlbumActivity.OPEN_MAIN_ACTIVITY, 0);
				else
					viewAlbum(1);
			}
		});
		
		this.shelf3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewAlbum(2);
			}
		});
	}

	@Override
	public void bindView() {
		this.shelf1Layout = (FrameLayout)findViewById(R.id.widget_shelf_1_layout);
		this.shelf2Layout = (FrameLayout)findViewById(R.id.widget_shelf_2_layout);
		this.shelf3Layout = (FrameLayout)findViewById(R.id.widget_shelf_3_layout);
		
		/* 图片 */
		this.shelf1Img = (ImageView)findViewById(R.id.widget_shelf_img_1);
		this.shelf2Img = (ImageView)findViewById(R.id.widget_shelf_img_2);
		this.shelf3Img = (ImageView)findViewById(R.id.widget_shelf_img_3);
		
		this.shelf1FrontImg = (ImageView)findViewById(R.id.widget_shelf_state_1);
		this.shelf2FrontImg = (ImageView)findViewById(R.id.widget_shelf_state_2);
		this.shelf3FrontImg = (ImageView)findViewById(R.id.widget_shelf_state_3);
		
		this.shelfLayout = (FrameLayout)findViewById(R.id.widget_shelf_layout);
		
		this.text1 = (TextView)findViewById(R.id.widget_shelf_progress_1);
		this.text2 = (TextView)findViewById(R.id.widget_shelf_progress_2);
		this.text3 = (TextView)findViewById(R.id.widget_shelf_progress_3);
 	}
	
	/**
	 * Slots 0 to 2 map to the numbered view fields; any other slot or type returns null, and every
	 * caller casts or dereferences the result.
	 */
	private View getField(int i, int type) {
		View v = null;
		switch (type) {
			case LAYOUT:
				if (i == 0) v = this.shelf1Layout;
				if (i == 1) v = this.shelf2Layout;
				if (i == 2) v = this.shelf3Layout;
				break;
			case IMG:
				if (i == 0) v = this.shelf1Img;
				if (i == 1) v = this.shelf2Img;
				if (i == 2) v = this.shelf3Img;
				break;
			case STATE:
				if (i == 0) v = this.shelf1FrontImg;
				if (i == 1) v = this.shelf2FrontImg;
				if (i == 2) v = this.shelf3FrontImg;
				break;
			case PROGRESS:
				if (i == 0) v = this.text1;
				if (i == 1) v = this.text2;
				if (i == 2) v = this.text3;
				break;
		}
		
		return v;
	}
	
	/**
	 * 检测本地是否有缓存的mp3文件
	 * @param albumid
	 * @param index
	 */
	private void checkLocal(final int albumid, final int index) {
		// The folder check runs off the calling thread. what is 0 when the download is not
		// complete and 1 when it is, and the slot number travels in the Bundle for the handler.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("index", index);
				msg.setData(data);
				if (!LocalUtil.isDownComplete("/sdcard/AlbumStore2/album/" + yoyorockid + "/" + albumid + "/music/")) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The broadcast action is the target class's simple name, for example "MyAlbumActivity". value
	 * must not be null, because its class is stored in the Broad; the 0 passed here is boxed to
	 * Integer.
	 */
	private void send(Class<?> clazz, int type, Object value) {
		Intent intent = new Intent(clazz.getSimpleName());
		Broad broad = new Broad();
		broad.setClazz(value.getClass());
		broad.setType(type);
		broad.setValue(value);
		intent.putExtra("data", broad);
		this.context.sendBroadcast(intent);
	}
	
	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructed the
	 * widget, and checkLocal's results touch views there. A what of 0 shows the bg_shelf_net
	 * overlay and 1 hides it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int index = msg.getData().getInt("index");
			ImageView stateImg = (ImageView)getField(index, STATE);
			switch (msg.what) {
				case 0:
					stateImg.setVisibility(View.VISIBLE);
					stateImg.setBackgroundResource(R.drawable.bg_shelf_net);
					break;
				case 1:
					stateImg.setVisibility(View.GONE);
					break;
			}
		};
	};
}
