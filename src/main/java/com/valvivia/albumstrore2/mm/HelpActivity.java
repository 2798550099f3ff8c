/*
 * Shows the five help drawables as pages of a ScrollWidget and turns each tap into a page step.
 * bindData reads isOnce and adds one ImageView per HELPS entry. bindListener then puts the same
 * tap rule on each of those children, so it needs bindData to have run first; otherwise getChildAt
 * returns null.
 */
package com.valvivia.albumstrore2.mm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralrelix.albumstore2.widget.ScrollWidget;

import org.ralrelix.activity.BaseActivity;

/**
 * 帮助页：左右翻页，点击翻到下一页，最后一页点击关闭（首次启动时进入我的专辑）
 */
public class HelpActivity extends BaseActivity {

	private static final int[] HELPS = { R.drawable.help_1, R.drawable.help_2,
			R.drawable.help_3, R.drawable.help_4, R.drawable.help_5 };
	private ScrollWidget scroll;
	private boolean isOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_help, true);
	}

	@Override
	public void bindView() {
		scroll = (ScrollWidget) findViewById(R.id.activity_help_scroll);
	}

	@Override
	public void bindData() {
		isOnce = getIntent().getBooleanExtra("isOnce", false);
		for (int id : HELPS) {
			ImageView img = new ImageView(this);
			img.setBackgroundResource(id);
			scroll.addView(img);
		}
	}

	@Override
	public void bindListener() {
		for (int i = 0; i < HELPS.length; i++) {
			scroll.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = scroll.getCurrentScreenIndex();
					// With five pages the indexes run 0 to 4: a tap on page 3 snaps to 4 and a tap
					// on page 4 closes. The widget's current index decides this, not which child
					// was tapped.
					if (index < HELPS.length - 1) {
						scroll.snapToScreen(index + 1);
					} else {
						close();
					}
				}
			});
		}
	}

	private void close() {
		if (isOnce) {
			startActivity(new Intent(this, MyAlbumActivity.class));
		}
		finish();
	}
}
