/*
 * Search bar for the album list, inflated from widget_myalbum_search, with a settings button and a
 * search button. The settings button opens SetActivity. The search button hands the current text
 * to the listener and then toggles the soft keyboard after a delay. bindListener relies on
 * bindView having filled the fields.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.valvivia.albumstrore2.mm.R;
import com.valvivia.albumstrore2.mm.SetActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.ralrelix.widget.Widget;

/**
 * 我的相册搜索控件（简单封装子控件，不用过多设置）
 */
public class MyAlbumSearchWidget extends Widget {

	private Button setBtn;
	private ETWidget text;
	private ImageView imgBtn;

	private ETWidget.OnSearchListener listener;

	public MyAlbumSearchWidget(Context context) {
		super(context);
	}

	protected void onCreate(Context context) {
		setContentView(context, R.layout.widget_myalbum_search);
	}

	@Override
	public void bindData() {
	}

	@Override
	public void bindListener() {
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SetActivity.class));
			}
		});
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the search button does nothing, and the keyboard is left as
				// it is.
				if (listener != null) {
					listener.onSearch(text.getText());

					// The Timer runs the keyboard toggle on its own thread 300 ms after the search
					// call.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					};
					timer.schedule(task, 300);

				}
			}
		});
	}

	@Override
	public void bindView() {
		setBtn = (Button) findViewById(R.id.widget_myalbum_search_setting_btn);
		text = (ETWidget) findViewById(R.id.widget_myalbum_search_text);
		imgBtn = (ImageView) findViewById(R.id.widget_myalbum_search_btn);
	}

	public void setOnSearch(ETWidget.OnSearchListener listener) {
		this.listener = listener;
		// The same listener is also given to the text field, so a search started from the field
		// reaches it as well.
		this.text.setOnSearchListener(listener);
	}
}
