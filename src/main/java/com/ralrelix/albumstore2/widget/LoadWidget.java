/*
 * Loading or refresh indicator that shows a spinner with a text label inflated from widget_load,
 * which ListWidget uses both as footer and as refresh bar. bindView must have filled progress and
 * text before setNoData, reset or setText are called.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;

import org.ralrelix.widget.Widget;

/**
 * 加载/刷新提示控件（默认旋转加载图标显示）
 */
public class LoadWidget extends Widget{

    private ProgressBar progress;
    private TextView text;

    public LoadWidget(Context context)
    {
        super(context);
    }

    protected void onCreate(Context context)
    {
        setContentView(context, R.layout.widget_load);
    }

    public void bindData()
    {
    }

    public void bindListener()
    {
    }

    public void bindView()
    {
        progress = (ProgressBar)findViewById(R.id.widget_load_progress);
        text = (TextView)findViewById(R.id.widget_load_text);
    }
    
    public void setNoData(){
    	// Hides the spinner and adds a top margin of 20 so the end-of-data text sits lower; the
    	// cast requires the label's parent to be a LinearLayout.
    	progress.setVisibility(View.GONE);
    	text.setText("没有数据了");
    	((LinearLayout.LayoutParams)text.getLayoutParams()).topMargin = 20;
    }
    
    /**
     * Undoes setNoData by showing the spinner again, restoring the loading text and setting the
     * margin back to 0.
     */
    public void reset(){
    	progress.setVisibility(View.VISIBLE);
    	text.setText("正在加载数据");
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
    	lp.topMargin = 0;
    }
    
    public void setText(String text){
    	this.text.setText(text);
    }
}
