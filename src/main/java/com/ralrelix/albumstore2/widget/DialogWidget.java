/*
 * A confirm dialog with its own title, content and two buttons, taken from the
 * widget_comfirm_dialog layout. The constructor calls create(), which runs onCreate at once, so
 * the views are already bound and the setters below work before show(). Cancel only dismisses the
 * dialog. Confirm does nothing until setOnConfirmListener supplies a listener.
 */
package com.ralrelix.albumstore2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;

public class DialogWidget extends Dialog {

	private TextView titleText;
	private TextView contentText;
	private Button confirmBtn;
	private Button cancelBtn;

	public DialogWidget(Context context) {
		super(context);
		create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. With the window title removed, titleText is the only
		// title shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_comfirm_dialog);
		bindView();
		bindData();
		bindListener();
	}

	private void bindListener() {
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void bindData() {
		
	}

	private void bindView() {
		titleText = (TextView) findViewById(R.id.widget_cd_title_text);
		contentText = (TextView) findViewById(R.id.widget_cd_content_text);
		confirmBtn = (Button) findViewById(R.id.widget_cd_confrim_btn);
		cancelBtn = (Button) findViewById(R.id.widget_cd_cancel_btn);
	}

	/**
	 * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it;
	 * only String arguments reach titleText.
	 */
	public void setTitle(String str) {
		titleText.setText(str);
	}

	public void setContent(String str) {
		contentText.setText(str);
	}

	/**
	 * Confirm does not dismiss the dialog by itself, so this listener must call dismiss if the
	 * dialog should close.
	 */
	public void setOnConfirmListener(View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}
}
