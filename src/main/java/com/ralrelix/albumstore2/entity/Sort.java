/*
 * One selectable category entry. id, text and index are fixed at construction and only checked can
 * change later. The three-argument constructor leaves checked false.
 */
package com.ralrelix.albumstore2.entity;

/**
 * 分类列表的一项，checked为当前选中的分类
 */
public class Sort
{
	private int id;
	private String text;
	private int index;//在列表中的位置
	private boolean checked;

	public Sort(int id, String text, int index)
	{
		this.id = id;
		this.text = text;
		this.index = index;
	}

	public Sort(int id, String text, int index, boolean checked)
	{
		this(id, text, index);
		this.checked = checked;
	}

	public int getId()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
