/*
 * Shows one album as a vertical list item: a cached image, the singer, the album name, a release
 * line, a price label and an optional rank number set by the caller. A tap on the item opens
 * AlbumActivity with the album's details in a Bundle.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.AlbumActivity;
import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Icon;

import org.ralrelix.util.HttpUtil;
import org.ralrelix.widget.Widget;

public class VAlbumWidget extends Widget {
	
	private ImageView img;
	private TextView songerName;
	private TextView albumName;
	private TextView indextText;
	private TextView priceText;
	private LinearLayout layout;
	private TextView release;
	
	public VAlbumWidget(Context context, Icon icon) {
		super(context, icon);
	}

	@Override
	protected void onCreate(Context context) {
		setContentView(context, R.layout.widget_vertical_album);
	}

	@Override
	public void bindData() {
		Icon icon = getData(Icon.class);
		// The picture comes from getSingerImg, not the album cover URL, and is read from the same
		// cache folder that ShelfWidget uses.
		this.img.setImageBitmap(HttpUtil.getBitmap("/sdcard/AlbumStore2/cache/pic/", icon.getSingerImg()));
		this.songerName.setText(icon.getSingerName());
		this.albumName.setText(icon.getAlbumName());
		this.release.setText(icon.getPublish() + " 发行");
		// A price of "0" shows 免费 (free) whether or not the album was bought. Otherwise a bought
		// album shows 已购买, and an unbought one with price "12" shows "￥12.00", since ".00" is
		// always appended.
		if (icon.getBuy() > 0) {
			// 已购买
			this.priceText.setText(icon.getPrice().equals("0") ? "免费" : "已购买");
		} else {
			// 未购买
			this.priceText.setText(icon.getPrice().equals("0") ? "免费" : "￥" + icon.getPrice() + ".00");
		}
	}

	@Override
	public void bindListener() {
		this.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is read at tap time. The Bundle uses the same keys as ShelfWidget's
				// viewAlbum plus "price", and "etrance" is 0 here instead of 1.
				Icon icon = getData(Icon.class);
				Intent intent = new Intent(context, AlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("albumid", icon.getAlbumId());	// 专辑id
				bundle.putString("albumname", icon.getAlbumName());	// 专辑名称
				bundle.putString("albumtypename", icon.getAlbumTypeName());
				bundle.putInt("buy", icon.getBuy()); // 是否购买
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
				bundle.putInt("artistid", icon.getArtistId());
				bundle.putString("price", icon.getPrice());
				intent.putExtra("album", bundle);
				intent.putExtra("etrance", 0);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void bindView() {
		this.layout = (LinearLayout)findViewById(R.id.widget_ver_albums_icon_linear);
		this.img = (ImageView)findViewById(R.id.widget_ver_album_icon);
		this.songerName = (TextView)findViewById(R.id.widget_ver_album_singername_txt);
		this.priceText = (TextView)findViewById(R.id.widget_ver_album_price_text);
		this.albumName = (TextView)findViewById(R.id.widget_ver_album_album_name_txt);
		this.release = (TextView)findViewById(R.id.widget_ver_album_release_txt);
		this.indextText = (TextView)findViewById(R.id.widget_ver_index_txt);
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setIndexVisibility(int visibility) {
		this.indextText.setVisibility(visibility);
	}
	
	/**
	 * Shows the number as plain decimal text; for example, 3 becomes "3".
	 */
	public void setIndex(int index) {
		this.indextText.setText(index + "");
	}

}
