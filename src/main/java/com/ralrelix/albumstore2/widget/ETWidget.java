/*
 * A text field with an overlaid front label that hides while typed text is present, styled from
 * the ETWidget XML attributes. The constructor inflates and binds the views through init first,
 * because the attributes are then applied to inputText and frontText. Text changes notify an
 * optional Operate. Pressing Enter passes the current text to an OnSearchListener and toggles the
 * soft keyboard 300 ms later.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;

import java.util.Timer;
import java.util.TimerTask;

import org.ralrelix.activity.IBind;

//输入想要搜索的内容以后，回调接口方法
public class ETWidget extends FrameLayout implements IBind {
	private EditText inputText;//输入框
	private TextView frontText;
	private Context context;
	private String frontString;
	private OnSearchListener listener;
	public ETWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
		// Size and both colours fall back to 12 and black when the attributes are absent. A
		// text_type of "password" masks the input; any other value, or none, leaves it plain.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ETWidget);
		float size = ta.getDimension(R.styleable.ETWidget_text_size, 12);
		inputText.setTextSize(size);
		frontText.setTextSize(size);
		int fcolor = ta.getColor(R.styleable.ETWidget_front_color, Color.BLACK);
		int icolor = ta.getColor(R.styleable.ETWidget_text_color, Color.BLACK);
		inputText.setTextColor(icolor);
		frontText.setTextColor(fcolor);
		frontString = ta.getString(R.styleable.ETWidget_front_text);
		frontText.setText(frontString);
		String type = ta.getString(R.styleable.ETWidget_text_type);
		if(type!=null&&type.equals("password")) {
			inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		ta.recycle();
	}

	private void init(Context context) {
		this.context = context;
		bindView();
		bindData();
		bindListener();
	}
	
	public String getText(){
		return inputText.getText().toString();
	}
	
	public void setText(String str){
		inputText.setText(str);
	}
	

	@Override
	public void bindData() {
		
	}
	private Operate operate = null;
	public void setOperate(Operate operate){
		this.operate=operate;
	}
	@Override
	public void bindListener() {
		inputText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable str) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence str, int start, int count, int after) {
				
				
			}
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				
				// Clearing the field runs both branches unless frontString is empty. Because ""
				// differs from frontString, operateData runs and the label hides. The empty check
				// then shows the label again and runs operateDown, so the label ends up visible.
				if(!str.toString().equals(frontString)){
					frontText.setVisibility(View.GONE);
					if(operate!=null){
						operate.operateData();
					}
				}
				if(str.toString().equals("")){
					frontText.setVisibility(View.VISIBLE);
					if(operate!=null){
						operate.operateDown();
					}
				}
				
			}
			
		});
		inputText.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter with a listener set is consumed. Any other key, or Enter with no
				// listener, returns false and reaches the EditText as usual.
				boolean flag = false;
				if(keyCode==KeyEvent.KEYCODE_ENTER && listener!=null){
					// onSearch fires only on key-down. The matching key-up is consumed through
					// flag as well, so the EditText receives neither event.
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						listener.onSearch(inputText.getText().toString());
						// The timer runs its single task on its own thread and cancels itself
						// afterwards, so the thread ends once the task is done.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask(){
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								timer.cancel();
							}
							
						}, 300);
						
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	public void bindView() {
		// Inflated without a parent and then added as a child of this FrameLayout, which makes
		// inputText and frontText usable from here on.
		View view = LayoutInflater.from(context).inflate(R.layout.widget_edit_text, null);
		inputText = (EditText) view.findViewById(R.id.widget_et_input_text);
		frontText = (TextView) view.findViewById(R.id.widget_et_front_text);
		addView(view);
	}
	
	public void setOnSearchListener(OnSearchListener listener){
		this.listener = listener;
	}
	
	/**
	 * Same effect as setText.
	 */
	public void setInpurTextStr(String str){
		inputText.setText(str);
	}
	public interface OnSearchListener{
		public void onSearch(String key);
	}
}
