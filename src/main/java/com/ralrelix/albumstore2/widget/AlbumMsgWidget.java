/*
 * Shows one Trend as a row with its index, its date cut down to an italic month/day, its title and
 * its content. bindView must fill the four TextView fields before bindData reads the Trend from
 * the widget's data.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Trend;

import org.ralrelix.widget.Widget;

public class AlbumMsgWidget extends Widget {

	private TextView numText;
	private TextView dateText;
	private TextView titleText;
	private TextView contentText;

	public AlbumMsgWidget(Context context) {
		super(context);
	}

	public AlbumMsgWidget(Context context, Trend trend) {
		super(context, trend);
	}

	@Override
	protected void onCreate(Context context) {
		setContentView(context, R.layout.widget_msg);
	}

	@Override
	public void bindData() {
		Trend trend = getData(Trend.class);
		numText.setText(String.valueOf(trend.getIndex()));
		// 日期按 "-" 拆分，显示为 月/日
		String[] ds = trend.getDate().split("-");
		// The date must split on "-" into at least three parts. The italic span always covers
		// characters 0 to 5, so the joined text must be at least five characters long. A two-digit
		// month and day such as "05" and "07" give "05/07", exactly five.
		SpannableString spn = new SpannableString(ds[1] + "/" + ds[2]);
		spn.setSpan(new StyleSpan(Typeface.ITALIC), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		dateText.setText(spn);
		titleText.setText(trend.getTitle());
		contentText.setText(trend.getContent());
	}

	@Override
	public void bindListener() {

	}

	@Override
	public void bindView() {
		numText = (TextView) findViewById(R.id.widget_msg_num_text);
		dateText = (TextView) findViewById(R.id.widget_msg_date_text);
		titleText = (TextView) findViewById(R.id.widget_msg_title_text);
		contentText = (TextView) findViewById(R.id.widget_msg_content_text);
	}

}
