/*
 * Binds the tracks of one Album to item_list_music rows for a list view, taking the count and each
 * item straight from the Album. getView inflates a row only when no recycled view is offered, and
 * caches its child views in a ViewHolder stored as the view's tag. Each bind then fills the texts,
 * shows the marker image on the row whose position equals album.getIndex(), and alternates the
 * background by the track's own index.
 */
package com.ralrelix.albumstore2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvivia.albumstrore2.mm.R;
import com.ralrelix.albumstore2.entity.Album;
import com.ralrelix.albumstore2.entity.Music;

public class MusicAdapter extends BaseAdapter
{
	private Context context;
	private Album album;
	
	public MusicAdapter(Context context, Album album)
	{
		this.context = context;
		this.album = album;
	}
	
	/**
	 * Only the reference is swapped and observers are not notified here, so the caller must call
	 * notifyDataSetChanged afterwards for the list to redraw with the new album.
	 */
	public void setAlbum(Album album)
	{
		this.album = album;
	}
	
	@Override
	public int getCount()
	{
		return album.length();
	}

	@Override
	public Music getItem(int index)
	{
		return album.getMusic(index);
	}

	@Override
	public long getItemId(int index)
	{
		// The row id is the track's own index rather than the list position, so ids follow
		// Music.getIndex().
		return getItem(index).getIndex();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		TextView nameText;
		TextView singerText;
		TextView albumText;
		TextView timeText;
		ImageView voiceImg;
		RelativeLayout layout;
		
		if(convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_music, null);
			
			nameText = (TextView) convertView.findViewById(R.id.item_lm_name_text);
			singerText = (TextView) convertView.findViewById(R.id.item_lm_singername_text);
			albumText = (TextView) convertView.findViewById(R.id.item_lm_albumname_text);
			timeText = (TextView) convertView.findViewById(R.id.item_lm_time_text);
			voiceImg = (ImageView) convertView.findViewById(R.id.item_lm_voice_img);
			layout = (RelativeLayout) convertView.findViewById(R.id.item_lm_layout);
			
			holder.nameText = nameText;
			holder.singerText = singerText;
			holder.albumText = albumText;
			holder.timeText = timeText;
			holder.voiceImg = voiceImg;
			holder.layout = layout;
			convertView.setTag(holder);
		}
		else
		{
			// Recycled rows carry the holder tagged in the branch above; this cast holds only
			// while every convertView passed in was inflated by this adapter.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			nameText = holder.nameText;
			singerText = holder.singerText;
			albumText = holder.albumText;
			timeText = holder.timeText;
			voiceImg = holder.voiceImg;
			layout = holder.layout;
		}
		//获得当前位置的歌曲数据
		Music music = getItem(index);
		// The number is the track's index plus one, so a track with index 0 reads "1.Name".
		nameText.setText((music.getIndex() + 1) + "." + music.getName());
		singerText.setText(album.getSingeName());
		albumText.setText(album.getName());
		timeText.setText(music.getTime());
		// Both branches must set visibility, because a recycled row may still show the marker from
		// the row it last displayed; GONE also removes the image's space.
		if(index == album.getIndex())
		{
			voiceImg.setVisibility(View.VISIBLE);
		}
		else
		{
			voiceImg.setVisibility(View.GONE);
		}
		// Parity of the track index picks the drawable: indexes 0 and 2 get bg_music_1 and index 1
		// gets bg_music_2.
		if((music.getIndex() % 2) == 0)
		{
			layout.setBackgroundResource(R.drawable.bg_music_1);
		}
		else
		{
			layout.setBackgroundResource(R.drawable.bg_music_2);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView nameText;
		TextView singerText;
		TextView albumText;
		TextView timeText;
		ImageView voiceImg;
		RelativeLayout layout;
	}

}
