/*
 * Holds the fields of one album listing: text fields such as names, info, image addresses,
 * publisher and price, and int counters for tracks, MVs, likes, buy, progress and location. It is
 * Serializable, so instances can be written out or passed whole. Every accessor reads or writes
 * one field directly, with no checks, conversion or copying. Unset String fields stay null and
 * unset ints stay 0.
 */
package com.ralrelix.albumstore2.entity;

import java.io.Serializable;

public class Icon implements Serializable
{
	/**
	 * Fixing the UID lets Java serialization match saved instances to this class; changing it
	 * makes earlier serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6671354586765064152L;
	private String albuminfo;
	private String artisttype;
	private int albumId;
	private String singerImg;
	private String albumName;
	private int artistId;
	private String albumTypeName;//专辑类型名
	private String mimgurl;//中图标地址
	private String simgurl;//小图标地址
	private String artistinfo;
	private String singerName;
	private String publish;//发行公司
	/**
	 * Price is kept as a String, so any formatting or parsing is up to the code that reads it.
	 */
	private String price;
	private int musicNum;//歌曲数量
	private int mvNum;//MV数量
	private int portraitnum;//点赞数量
	/**
	 * buy is a plain int; nothing in this class gives meaning to particular values.
	 */
	private int buy;
	private int progress;
	/**
	 * progress and location are plain ints that default to 0 and are never range-checked here.
	 */
	private int location;
	
	public String getAlbumTypeName()
	{
		return albumTypeName;
	}

	public void setAlbumTypeName(String albumTypeName)
	{
		this.albumTypeName = albumTypeName;
	}

	public int getArtistId()
	{
		return artistId;
	}

	public void setArtistId(int artistId)
	{
		this.artistId = artistId;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public int getBuy()
	{
		return buy;
	}

	public void setBuy(int buy)
	{
		this.buy = buy;
	}

	public String getAlbuminfo()
	{
		return albuminfo;
	}

	public void setAlbuminfo(String albuminfo)
	{
		this.albuminfo = albuminfo;
	}

	public String getArtisttype()
	{
		return artisttype;
	}

	public void setArtisttype(String artisttype)
	{
		this.artisttype = artisttype;
	}

	public int getMusicNum()
	{
		return musicNum;
	}

	public void setMusicNum(int musicNum)
	{
		this.musicNum = musicNum;
	}

	public int getMvNum()
	{
		return mvNum;
	}

	public void setMvNum(int mvNum)
	{
		this.mvNum = mvNum;
	}

	public String getPublish()
	{
		return publish;
	}

	public void setPublish(String publish)
	{
		this.publish = publish;
	}

	public int getPortraitnum()
	{
		return portraitnum;
	}

	public void setPortraitnum(int portraitnum)
	{
		this.portraitnum = portraitnum;
	}

	public String getMimgurl()
	{
		return mimgurl;
	}

	public void setMimgurl(String mimgurl)
	{
		this.mimgurl = mimgurl;
	}

	public String getSimgurl()
	{
		return simgurl;
	}

	public void setSimgurl(String simgurl)
	{
		this.simgurl = simgurl;
	}

	public String getArtistinfo()
	{
		return artistinfo;
	}

	public void setArtistinfo(String artistinfo)
	{
		this.artistinfo = artistinfo;
	}

	public int getAlbumId()
	{
		return albumId;
	}

	public void setAlbumId(int albumId)
	{
		this.albumId = albumId;
	}

	public String getSingerName()
	{
		return singerName;
	}

	public void setSingerName(String singerName)
	{
		this.singerName = singerName;
	}

	public int getLocation()
	{
		return location;
	}

	public void setLocation(int location)
	{
		this.location = location;
	}

	public String getSingerImg()
	{
		return singerImg;
	}

	public void setSingerImg(String singerImg)
	{
		this.singerImg = singerImg;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public void setAlbumName(String albumName)
	{
		this.albumName = albumName;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}
	
	
}
