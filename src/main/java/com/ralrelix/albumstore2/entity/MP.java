/*
 * Serializable record of one portrait image: its id, its position in the list, three URLs by size,
 * two orientation flags and a decoded bitmap. The URLs and flags travel with the object, and the
 * bitmap is held only in memory.
 */
package com.ralrelix.albumstore2.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 写真图片：url小图，murl中图，lurl大图。MP数组经Intent传给ProtraitActivity，所以bitmap不序列化
 */
public class MP implements Serializable
{
	private static final long serialVersionUID = 5560839187254360118L;
	private int index;//在写真列表中的位置
	private int id;
	private String url;
	private String murl;
	private String lurl;
	private boolean portrait;
	private boolean vertical;//竖图
	/**
	 * Transient, so a copy rebuilt from serialized form has a null bitmap, and the image must be
	 * decoded again from one of the URLs.
	 */
	private transient Bitmap bitmap;

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getMurl()
	{
		return murl;
	}

	public void setMurl(String murl)
	{
		this.murl = murl;
	}

	public void setLurl(String lurl)
	{
		this.lurl = lurl;
	}

	public void setPortrait(boolean portrait)
	{
		this.portrait = portrait;
	}

	public boolean isVertical()
	{
		return vertical;
	}

	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
