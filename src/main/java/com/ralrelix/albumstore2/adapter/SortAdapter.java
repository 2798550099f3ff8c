/*
 * Shows a list of Sort entries as item_sort rows, caching child views in a ViewHolder kept as each
 * row's tag. The first, last and middle rows get separate backgrounds, so the list reads as one
 * grouped block. setRes should run before the list is drawn, because until then all three resource
 * ids are 0. Each row shows its entry's text in white, plus an image only when the entry is
 * checked.
 */
package com.ralrelix.albumstore2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Sort;

import java.util.List;

/**
 * 分类适配器
 * @see 列出固定格式数据源列表项
 */
public class SortAdapter extends BaseAdapter
{
	private Context context;
	private List<Sort> list;
	private int resTop;
	private int resCen;
	private int resBut;
	
	public SortAdapter(Context context, List<Sort> list)
	{
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Takes the backgrounds for the first, middle and last rows, in that order; getView reads them
	 * on every bind.
	 */
	public void setRes(int top,int center,int bottom)
	{
		this.resTop = top;
		this.resCen = center;
		this.resBut = bottom;
	}

	@Override
	public int getCount()
	{
		
		return list.size();
	}

	@Override
	public Sort getItem(int index)
	{
		return list.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		// The id comes from Sort.getId, not from the position in the list.
		return getItem(index).getId();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		FrameLayout layout;
		TextView text;
		ImageView img;
		
		if(convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sort, null);
			
			layout = (FrameLayout) convertView.findViewById(R.id.item_sort_layout);
			text = (TextView) convertView.findViewById(R.id.item_sort_text);
			img = (ImageView) convertView.findViewById(R.id.item_sort_img);
			
			holder.layout = layout;
			holder.text = text;
			holder.img = img;
			convertView.setTag(holder);
		}
		else
		{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			layout = holder.layout;
			text = holder.text;
			img = holder.img;
		}
		// Row 0 is tested first, so a one-item list gets resTop. With two items, rows 0 and 1 get
		// the top and bottom backgrounds; resCen appears only from three items on.
		if(index == 0)
		{
			layout.setBackgroundResource(resTop);
			// The cast needs item_sort_layout to sit inside a LinearLayout. The params object is
			// changed in place, with a height of 120 pixels. Only the first row gets topMargin 5,
			// and the other branches reset it to 0 because recycled rows keep the old value.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
			lp.height = 120;
			lp.topMargin = 5;
		}
		else if(index == (list.size()-1))
		{
			layout.setBackgroundResource(resBut);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
			lp.height = 120;
			lp.topMargin = 0;
		}
		else
		{
			layout.setBackgroundResource(resCen);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
			lp.height = 120;
			lp.topMargin = 0;
		}
		Sort sort = getItem(index);
		text.setText(sort.getText());
		text.setTextColor(Color.WHITE);
		// Visibility is set both ways because a recycled row may still hold the last entry's
		// state.
		img.setVisibility(sort.isChecked()?View.VISIBLE:View.GONE);
		return convertView;
	}
	
	private class ViewHolder
	{
		FrameLayout layout;
		TextView text;
		ImageView img;
	}
	
}
