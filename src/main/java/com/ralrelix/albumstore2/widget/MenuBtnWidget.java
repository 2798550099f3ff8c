/*
 * Button with an icon centred above a text label, built in code inside a RelativeLayout and styled
 * from the MenuWidget XML attributes. The constructor calls init first, because the attribute
 * values are applied to the views that init creates.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;

import org.ralrelix.listener.NullClickListener;

public class MenuBtnWidget extends RelativeLayout{

	private ImageView img;
	private TextView text;

	public MenuBtnWidget(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
		
		TypedArray a = context.obtainStyledAttributes(attr,R.styleable.MenuWidget);
		img.setBackgroundDrawable(a.getDrawable(R.styleable.MenuWidget_icon));
		text.setText(a.getText(R.styleable.MenuWidget_text));
		// The size is read as a plain float with a default of 16 and applied in scaled pixels.
		text.setTextSize(a.getFloat(R.styleable.MenuWidget_textsize, 16));
		text.setTextColor(a.getColor(R.styleable.MenuWidget_textcolor, Color.WHITE));
		// Without the attribute the default WRAP_CONTENT flows through the cast unchanged, so the
		// icon keeps its natural size.
		int w = (int) a.getDimension(R.styleable.MenuWidget_icon_width, LayoutParams.WRAP_CONTENT);
		int h = (int) a.getDimension(R.styleable.MenuWidget_icon_height, LayoutParams.WRAP_CONTENT);
		img.getLayoutParams().width = w;
		img.getLayoutParams().height = h;
		a.recycle();
	}

	private void init(Context context){
		img = new ImageView(context);
		// Id 1 is the anchor for the label's BELOW rule.
		img.setId(1);
		text = new TextView(context);
		
		RelativeLayout.LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rp.topMargin = 6;
		img.setLayoutParams(rp);
		
		rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.BELOW, 1);
		rp.topMargin = 1;
		text.setLayoutParams(rp);
		
		addView(img);
		addView(text);
	}
	
	public void setTextColor(int color){
		text.setTextColor(color);
	}
	
	public void setIcon(int resId){
		img.setBackgroundResource(resId);
	}
	
	public void setOnTouchListener(OnTouchListener listener){
		// Setting a click listener makes the view clickable, so it consumes ACTION_DOWN and the
		// touch listener keeps getting the rest of the gesture even when it returns false.
		setOnClickListener(new NullClickListener());
		super.setOnTouchListener(listener);
	}
}
