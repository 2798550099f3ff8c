/*
 * Lists an Album's tracks as item_try_music rows with a play button, and turns a tap on that
 * button into a broadcast to MusicService. Each row's look depends on two things: whether the
 * track's path is non-empty, and whether the album is bought. The row whose position equals
 * album.getIndex() shows a pause icon, and every other row shows play. send packs the album into a
 * Broad extra under an Intent whose action is the target class's simple name, so a receiver must
 * register for that string.
 */
package com.ralrelix.albumstore2.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ralrelix.albumstore2.service.MusicService;

import org.ralrelix.data.Broad;

/**
 * 试听的音乐列表适配器
 */
public class TryMusicAdapter extends BaseAdapter
{
	private Context context;
	private Album album;
	
	public TryMusicAdapter(Context context, Album album)
	{
		this.album = album;
		this.context = context;
	}
	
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
		// The row id is the track's own index, not the list position.
		return getItem(index).getIndex();
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		RelativeLayout layout;
		TextView nameText;
		ImageView playImg;
		ImageView img;
		TextView artist;
		TextView tryArtist;
		
		if(convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_try_music, null);
			layout = (RelativeLayout) convertView.findViewById(R.id.item_tm_layout);
			nameText = (TextView) convertView.findViewById(R.id.item_tm_name_text);
			playImg = (ImageView) convertView.findViewById(R.id.item_tm_play_btn);
			img = (ImageView) convertView.findViewById(R.id.item_tm_try_img);
			artist = (TextView) convertView.findViewById(R.id.item_tm_artist_name);
			tryArtist = (TextView) convertView.findViewById(R.id.item_tm_artist_try_name);
			
			holder.layout = layout;
			holder.nameText = nameText;
			holder.playImg = playImg;
			holder.img = img;
			holder.artist = artist;
			holder.tryArtist = tryArtist;
			convertView.setTag(holder);
		}
		else
		{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			layout = holder.layout;
			nameText = holder.nameText;
			playImg = holder.playImg;
			img = holder.img;
			artist = holder.artist;
			tryArtist = holder.tryArtist;
		}
		Music music = getItem(index);
		// The background alternates by the track's own index parity, while the number shown below
		// uses the list position.
		if((music.getIndex() % 2) == 0)
		{
			layout.setBackgroundResource(R.drawable.bg_music_1);
		}
		else
		{
			layout.setBackgroundResource(R.drawable.bg_music_2);
		}
		
		// There are three outcomes. A track with a path on an unbought album shows the try image,
		// the tryArtist label and the play button. With no path on an unbought album, the plain
		// artist shows and the play button is hidden. On a bought album, the plain artist and the
		// play button always show. getPath must not return null, or equals throws.
		if(!music.getPath().equals("") && !album.isBuy())
		{
			img.setVisibility(View.VISIBLE);
			tryArtist.setVisibility(View.VISIBLE);
			artist.setVisibility(View.GONE);
			tryArtist.setText(album.getSingeName());
			playImg.setVisibility(View.VISIBLE);
		}
		else
		{
			img.setVisibility(View.GONE);
			tryArtist.setVisibility(View.GONE);
			artist.setVisibility(View.VISIBLE);
			artist.setText(album.getSingeName());
			if(!album.isBuy())
			{
				playImg.setVisibility(View.GONE);
			}
			else
			{
				playImg.setVisibility(View.VISIBLE);
			}
		}
		
		// The number is the position plus one, so row 0 reads "1.Name".
		nameText.setText((index+1) + "." + getItem(index).getName());
		
		if(index == album.getIndex())
		{
			playImg.setBackgroundResource(R.drawable.ic_pause);
		}
		else
		{
			playImg.setBackgroundResource(R.drawable.ic_play);
		}
		// A new listener is set on every bind, replacing the one left on a recycled view, so each
		// tap uses the index of the row now shown; index is final so the listener can capture it.
		playImg.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The album's index is set before the broadcast, so MusicService receives the
				// album already pointing at the chosen track.
				album.setIndex(index);
				send(MusicService.class, MusicService.CHANGE_CONTENT_PAGE_STATE, album);
			}
		});
		return convertView;
	}
	
	/**
	 * 发送广播
	 * @param clazz 发送给指定的类
	 * @param type 数据类型（id）
	 * @param obj 数据
	 */
	public void send(Class<?> clazz,int type,Object obj)
	{
		// For MusicService.class the action is "MusicService". Broad records obj's runtime class,
		// the type id and the value, and goes under the extra key "data". obj must be non-null
		// because getClass is called on it.
		Intent intent = new Intent(clazz.getSimpleName());
		Broad data = new Broad();
		data.setClazz(obj.getClass());
		data.setType(type);
		data.setValue(obj);
		intent.putExtra("data", data);
		context.sendBroadcast(intent);
	}
	
	private class ViewHolder
	{
		RelativeLayout layout;
		TextView nameText;
		ImageView playImg;
		ImageView img;
		TextView artist;
		TextView tryArtist;
	}

}
