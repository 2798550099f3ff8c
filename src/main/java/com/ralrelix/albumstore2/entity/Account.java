/*
 * Holds one account row as plain fields set one by one through setters, since there is no
 * constructor with arguments. Only id, display name, image URL, type and email have getters. uid,
 * password and state can be set but not read here. A new object starts with null strings and 0 for
 * type and state, so it reads as an email account in state 0 until a setter changes them.
 */
package com.ralrelix.albumstore2.entity;

/**
 * account表的一行。字段名即列名：DBControl按列名反射调用set方法填充，所以每列都有set方法。
 * type 0 邮箱账号，1 新浪账号；state 0 当前登录
 */
public class Account
{
	private String yoyorockid;
	private String uid;
	private String sname;
	private String imgurl;
	private int type;
	private String email;
	private String password;
	private int state;

	public String getYoyorockid()
	{
		return yoyorockid;
	}

	public void setYoyorockid(String yoyorockid)
	{
		this.yoyorockid = yoyorockid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getSname()
	{
		return sname;
	}

	public void setSname(String sname)
	{
		this.sname = sname;
	}

	public String getImgurl()
	{
		return imgurl;
	}

	public void setImgurl(String imgurl)
	{
		this.imgurl = imgurl;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setState(int state)
	{
		this.state = state;
	}
}
