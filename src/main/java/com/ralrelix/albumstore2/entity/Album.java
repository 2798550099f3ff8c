/*
 * Serializable album for playback: display data, an ordered track list and the position of the
 * current track. AlbumContentPage replaces the list once its web query returns. Album objects also
 * come back inside play-state broadcasts, where the index marks the playing track. Index and list
 * are kept apart, so callers keep index in 0..length()-1 themselves.
 */
package com.ralrelix.albumstore2.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放用的专辑：歌曲列表和当前播放的位置index（-1为未选歌曲）。在广播中传给MusicService
 */
public class Album implements Serializable
{
	private static final long serialVersionUID = -2214906125823337706L;
	private int id;
	private String name;
	private String singeName;//歌手名
	private String mImg;//中图地址
	private String sImg;//小图地址
	private boolean buy;
	private int index = -1;
	private List<Music> musics = new ArrayList<Music>();

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSingeName()
	{
		return singeName;
	}

	public void setSingeName(String singeName)
	{
		this.singeName = singeName;
	}

	public String getmImg()
	{
		return mImg;
	}

	public void setmImg(String mImg)
	{
		this.mImg = mImg;
	}

	public String getsImg()
	{
		return sImg;
	}

	public void setsImg(String sImg)
	{
		this.sImg = sImg;
	}

	public boolean isBuy()
	{
		return buy;
	}

	public void setBuy(boolean buy)
	{
		this.buy = buy;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setMusics(List<Music> musics)
	{
		this.musics = musics;
	}

	public Music getMusic(int index)
	{
		// Delegates to List.get, so an index outside 0..length()-1 throws
		// IndexOutOfBoundsException.
		return musics.get(index);
	}

	/**
	 * 当前播放的歌曲
	 */
	public Music getNowMusic()
	{
		// With the default index of -1 this throws, so check getIndex() >= 0 before calling.
		return musics.get(index);
	}

	public int length()
	{
		return musics.size();
	}
}
