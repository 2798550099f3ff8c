/*
 * Shows one of three static help pages, chosen by the id extra. The id picks the same position in
 * TITLES and TEXTS, so the two arrays must stay aligned and of equal length.
 */
package com.valvivia.albumstrore2.mm;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.ralrelix.activity.BaseActivity;

/**
 * 常见问题(id=0)、意见反馈(id=1)、关于(id=2)
 */
public class AboutActivity extends BaseActivity {

	private static final int[] TITLES = { R.string.faq, R.string.feedback, R.string.about_app };
	private static final int[] TEXTS = { R.string.faq_intr, R.string.app_suggestion, R.string.copyright };
	private Button backBtn;
	private TextView titleText;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_about);
	}

	@Override
	public void bindView() {
		backBtn = (Button) findViewById(R.id.activity_about_back_btn);
		titleText = (TextView) findViewById(R.id.activity_about_txt);
		webview = (WebView) findViewById(R.id.activity_about_webview);
	}

	@Override
	public void bindData() {
		// A missing extra gives 0; a value outside 0..2 throws ArrayIndexOutOfBoundsException.
		int id = getIntent().getIntExtra("id", 0);
		titleText.setText(TITLES[id]);
		// The string resource is rendered as HTML in UTF-8, so it can hold markup.
		webview.loadDataWithBaseURL(null, getString(TEXTS[id]), "text/html", "utf-8", null);
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
