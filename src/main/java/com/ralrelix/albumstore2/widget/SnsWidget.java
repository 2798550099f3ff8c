/*
 * Displays one social post from its Sns data. bindView finds the views, and bindData fills the
 * name, time, location and main text. Callers can supply head, top and bottom images later, and
 * the top and bottom images become visible only when set.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Sns;

import org.ralrelix.widget.Widget;

public class SnsWidget extends Widget {
	
	private ImageView headImg;
	private ImageView topImg;
	private ImageView btmImg;
	private TextView nameText;
	private TextView timeText;
	private TextView locationText;
	private TextView topText;
	private TextView btmText;
	private LinearLayout layout;

	public SnsWidget(Context context, Sns data) {
		super(context, data);
	}

	@Override
	protected void onCreate(Context context) {
		setContentView(context, R.layout.widget_sns);
		
	}
	
	public void setHeadImg(Drawable d) {
		this.headImg.setBackgroundDrawable(d);
	}
	
	public void setTopImg(Drawable d) {
		this.topImg.setVisibility(View.VISIBLE);
		this.topImg.setBackgroundDrawable(d);
	}
	
	public void setBottomImg(Drawable d) {
		this.btmImg.setVisibility(View.VISIBLE);
		this.btmImg.setBackgroundDrawable(d);
	}

	@Override
	public void bindData() {
		Sns sns = getData(Sns.class);
		// Line breaks are stripped from the name before display; a null name would throw here.
		this.nameText.setText(sns.getName().replaceAll("\n", ""));
		this.timeText.setText(sns.getTime());
		this.locationText.setText(sns.getLocation());
		this.topText.setText(sns.getTop());
		// A null, empty or whitespace-only bottom text hides the whole status layout; for example,
		// "  " hides it rather than showing a blank line.
		if (sns.getBtm() == null || sns.getBtm().trim().equals(""))
			this.layout.setVisibility(View.GONE);
		else 
			this.btmText.setText(sns.getBtm());
	}

	@Override
	public void bindListener() {
		
	}

	@Override
	public void bindView() {
		this.headImg = (ImageView)findViewById(R.id.widget_sns_img);
		this.topImg = (ImageView)findViewById(R.id.widget_sns_top_img);
		this.btmImg = (ImageView)findViewById(R.id.widget_sns_btm_img);
		this.nameText = (TextView)findViewById(R.id.widget_sns_name_text);
		this.timeText = (TextView)findViewById(R.id.widget_sns_time_text);
		this.locationText = (TextView)findViewById(R.id.widget_sns_location_text);
		this.topText = (TextView)findViewById(R.id.widget_sns_text);
		this.btmText = (TextView)findViewById(R.id.widget_sns_btm_text);
		this.layout = (LinearLayout)findViewById(R.id.widget_sns_status_layout);
	}
	

}
