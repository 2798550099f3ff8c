/*
 * Menu row with an optional icon on the left, a label to its right and an optional button image on
 * the far right, all in an inner RelativeLayout that fills this layout. The constructor builds the
 * views in init, then applies the XML attributes and removes the icon or button when their
 * attributes ask for that. Setters change the icon, the label and the listeners afterwards, and
 * click handling is attached to the inner layout rather than to this view.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;

import org.ralrelix.listener.NullClickListener;
import org.ralrelix.listener.TouchUpListener;

/**
 * 菜单item控件
 */
public class MenuWidget extends LinearLayout{

    private ImageView img;
    private TextView text;
    private ImageView btn;
    private RelativeLayout layout;

    public MenuWidget(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
        
        TypedArray a = context.obtainStyledAttributes(attr,R.styleable.MenuWidget);
        img.setBackgroundDrawable(a.getDrawable(R.styleable.MenuWidget_icon));
        text.setText(a.getText(R.styleable.MenuWidget_text));
        text.setTextSize(a.getFloat(R.styleable.MenuWidget_textsize, 16));
        text.setTextColor(a.getColor(R.styleable.MenuWidget_textcolor, Color.WHITE));
        // With no icon drawable the icon view is removed from the row instead of being left empty.
        if(a.getDrawable(R.styleable.MenuWidget_icon) == null){
        	layout.removeView(img);
        }else{
            // The WRAP_CONTENT default passes through the cast unchanged, so a missing size keeps
            // the natural size.
            int w = (int) a.getDimension(R.styleable.MenuWidget_icon_width, LayoutParams.WRAP_CONTENT);
            int h = (int) a.getDimension(R.styleable.MenuWidget_icon_height, LayoutParams.WRAP_CONTENT);
            img.getLayoutParams().width = w;
            img.getLayoutParams().height = h;
        }
        // The button appears only when isbtn is true; otherwise it is removed and setBtnListener
        // affects a detached view.
        if(a.getBoolean(R.styleable.MenuWidget_isbtn, false)){
            btn.setBackgroundDrawable(a.getDrawable(R.styleable.MenuWidget_btnimg));
        }else{
        	layout.removeView(btn);
        }
        a.recycle();
    }

    private void init(Context context){
    	layout = new RelativeLayout(context);
        img = new ImageView(context);
        text = new TextView(context);
        btn = new ImageView(context);
        
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.leftMargin = 10;
        // Id 1 is the anchor for the label's RIGHT_OF rule.
        img.setId(1);
        img.setLayoutParams(rp);
        
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.RIGHT_OF, img.getId());
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.leftMargin = 10;
        text.setLayoutParams(rp);
        
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.rightMargin = 10;
        btn.setLayoutParams(rp);
        
        layout.addView(img);
        layout.addView(text);
        layout.addView(btn);
        
        // The inner layout fills this view, so its click listener covers the whole row.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        layout.setLayoutParams(lp);
        addView(layout);
    }

    public void setIcon(int resId){
        // Sets the resource as the background, while the Bitmap overload sets the foreground
        // image, so both can show at once.
        img.setBackgroundResource(resId);
    }
    
    public void setIcon(Bitmap bmp){
    	// A null bitmap is ignored and leaves the current image as it is.
    	if(bmp!=null)img.setImageBitmap(bmp);
    }

    public void setText(int textId){
        // Unlike the String overload, this one also resets the colour to c959595 and the size to
        // 16.
        text.setText(textId);
        text.setTextColor(getResources().getColor(R.color.c959595));
        text.setTextSize(16);
    }
    
    public void setText(String text){
    	this.text.setText(text);
    }

    public void setBtnListener(TouchUpListener listener){
    	// The click listener makes the button clickable, so its touch listener receives the whole
    	// gesture and not only ACTION_DOWN.
    	btn.setOnClickListener(new NullClickListener());
        btn.setOnTouchListener(listener);
    }
    
    public void setClickListener(OnClickListener listener){
    	// Only the inner layout gets the listener; the button handles its own touches through
    	// setBtnListener.
    	layout.setOnClickListener(listener);
    }
    
    public String getText() {
		return text.getText().toString();
	}
}
