/*
 * Pairs one lyric line's text, fixed at construction, with its row number, which stays 0 until
 * setIndex runs.
 */
package com.ralrelix.albumstore2.entity;

/**
 * 一行歌词：文字和它在歌词列表中的行号
 */
public class Lrc
{
	private String text;
	private int index;

	public Lrc(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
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
