/*
 * Holds one person_info row: contact fields, avatar URL, a birth date split into year, month and
 * day, and a sex code. A new object has year 0, which means no birthday, and sex 0, which is not
 * the male code. The date parts are stored unchecked, so month and day can be nonzero while year
 * is 0, and readers should test year first. yoyorockid and imgurl have setters only.
 */
package com.ralrelix.albumstore2.entity;

/**
 * person_info表的一行。字段名即列名：DBControl按列名反射调用set方法填充，所以每列都有set方法。
 * year为0表示未填生日，sex 1 男
 */
public class PersonInfo
{
	private String yoyorockid;
	private String nickname;
	private String email;
	private String phone;
	private String address;
	private String imgurl;
	private int year;
	private int month;
	private int day;
	private int sex;

	public void setYoyorockid(String yoyorockid)
	{
		this.yoyorockid = yoyorockid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setImgurl(String imgurl)
	{
		this.imgurl = imgurl;
	}

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}
}
