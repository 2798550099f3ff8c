/*
 * Holds one static list shared across the whole process, whose entries follow the column format
 * described below; the field is public, so code can replace it directly as well as through the
 * accessors.
 */
package com.ralrelix.albumstore2.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目的格式为：栏目id，栏目类型，字母分类，页数，条数
 * 恢复时需要按照这个格式加入列表
 *
 */
public class ListYZF
{
	/**
	 * Stays null until setYzflist or a direct assignment runs.
	 */
	public static List<ArrayList<String>> yzflist;
	

	public static List<ArrayList<String>> getYzflist()
	{
		return yzflist;
	}

	public static void setYzflist(List<ArrayList<String>> yzflist)
	{
		ListYZF.yzflist = yzflist;
	}
	
	
}
