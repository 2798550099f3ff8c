/*
 * Pairs a JSONArray with an int session id in a mutable holder; the array reference is stored and
 * returned as given, without copying.
 */
package com.ralrelix.albumstore2.entity;

import org.json.JSONArray;

public class JsonArrayData
{
	private JSONArray arr;
	private int sessionid;
	
	public JSONArray getArr()
	{
		return arr;
	}

	public void setArr(JSONArray arr)
	{
		this.arr = arr;
	}

	public int getSessionid()
	{
		return sessionid;
	}

	public void setSessionid(int sessionid)
	{
		this.sessionid = sessionid;
	}

}
