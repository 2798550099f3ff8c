/*
 * Page indicator that is rebuilt on each call from the page count given to setCount, which stays 0
 * until it is called and then yields no dots. Pages are shown in groups of six dots, with a left
 * arrow when the page lies beyond the first group and a right arrow when pages follow the group.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvivia.albumstrore2.mm.R;

/**
 * 分页控件
 */
public class PageCtrlWidget extends LinearLayout {

	private Context context;
	private int count;
	
	public void setCount(int length){
		count = length;
	}
	
	public PageCtrlWidget(Context context) {
		super(context);
		init(context);
	}

	public PageCtrlWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		this.context = context;
	}

	/**
	 * 生成分页控制器视图
	 * @param pageIndex 当前列表页数（索引）
	 */
	public void generatePageControl(int pageIndex){

		removeAllViews();

		int limitNum = 6;//一个页面显示N个数
		int pageNo = pageIndex + 1;//页面位置
		int pageSum = count;//页面长度
		int currentNum = 0;
		// Example: pageIndex 5 gives pageNo 6 and group start 0, so dots 1 to 6 show; pageIndex 6
		// gives pageNo 7 and start 6, with a left arrow.
		if(pageNo % limitNum == 0){//刚好能整除时仍属于当前这一组
			currentNum = (pageNo / limitNum - 1) * limitNum;
		}else{
			currentNum = (pageNo / limitNum) * limitNum;
		}
		Log.e("",pageNo+",currentNum:"+currentNum+",pageSum:"+pageSum);
		// pageIndex -1 gives pageNo 0, which divides evenly and yields -6, so the start is clamped
		// to 0.
		if(currentNum<0)currentNum=0;

		//添加左箭头
		if(pageNo > limitNum){
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.zuo);
			addView(img);
		}
		//添加圆点
		for(int i=0;i<limitNum;i++){//个数
			// With a count of 8 and start 6, only dots 7 and 8 are drawn, and 8 > 12 is false, so
			// no right arrow follows.
			if(currentNum+i+1>pageSum)break;//如果个数超过页面长度则跳出
			ImageView img = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if(i!=0)lp.leftMargin = 5;
			lp.gravity = Gravity.CENTER_VERTICAL;
			img.setLayoutParams(lp);
			// The current page gets the filled dot round_t.
			if(currentNum+i+1==pageNo){
				img.setImageResource(R.drawable.round_t);
			}else{
				img.setImageResource(R.drawable.round);
			}
			addView(img);
		}
		//添加右箭头
		if(pageSum>currentNum+limitNum){
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.you);
			addView(img);
		}
	}

}
