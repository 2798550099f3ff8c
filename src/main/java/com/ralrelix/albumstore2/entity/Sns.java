/*
 * Holds one item's string fields: name, time, location, top, btm and three URLs. It is
 * Serializable, with a fixed UID so stored or passed instances keep matching this class. Each
 * accessor reads or writes one field unchanged, with no checks, so unset fields stay null.
 */
package com.ralrelix.albumstore2.entity;

import java.io.Serializable;

public class Sns implements Serializable
{
	private static final long serialVersionUID = -7083156983615277889L;
	private String name;//标题
	private String time;//时间
	private String location;//定位
	private String top;
	private String btm;
	private String url;
	/**
	 * tUrl and bUrl use the accessor names getTUrl/setTUrl and getBUrl/setBUrl, so code that
	 * derives property names from accessors sees TUrl and BUrl.
	 */
	private String tUrl;
	private String bUrl;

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

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getTop()
	{
		return top;
	}

	public void setTop(String top)
	{
		this.top = top;
	}

	public String getBtm()
	{
		return btm;
	}

	public void setBtm(String btm)
	{
		this.btm = btm;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getTUrl()
	{
		return tUrl;
	}

	public void setTUrl(String tUrl)
	{
		this.tUrl = tUrl;
	}

	public String getBUrl()
	{
		return bUrl;
	}

	public void setBUrl(String bUrl)
	{
		this.bUrl = bUrl;
	}
}
