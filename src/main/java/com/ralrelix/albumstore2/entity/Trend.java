/*
 * Plain record of one singer news item. The date is stored as given and is not parsed or checked
 * here, and index is the item's sequence number.
 */
package com.ralrelix.albumstore2.entity;

/**
 * 歌手动态，date格式为yyyy-MM-dd
 */
public class Trend
{
	private String title;
	private String content;
	private String date;
	private int index;//序号

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
