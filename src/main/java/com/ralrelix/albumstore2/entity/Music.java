/*
 * Serializable track record, one per element of the web query's JSON array. It is carried inside
 * Album and has no behaviour beyond its getters and setters.
 */
package com.ralrelix.albumstore2.entity;

import java.io.Serializable;

/**
 * 专辑中的一首歌。path为播放地址（未购买时为试听地址，无试听时为""），lrc为歌词地址，
 * time为显示的时长文字，duration为时长（秒）
 */
public class Music implements Serializable
{
	private static final long serialVersionUID = 3047718315580527613L;
	private int index;//在专辑中的序号，从0开始
	private String name;
	private String time;
	/**
	 * Whole seconds as an int, kept separate from time, which is text used as given.
	 */
	private int duration;
	private String path;
	private String lrc;

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getLrc()
	{
		return lrc;
	}

	public void setLrc(String lrc)
	{
		this.lrc = lrc;
	}
}
