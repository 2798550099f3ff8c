/*
 * Stores the app's local SQLite data through DBControl: login accounts, albums a user owns, a
 * first-launch marker and per-user profile details. Every method builds its SQL text by
 * concatenation and runs it with the inherited select or insert, where insert also carries table
 * creation, updates and deletes. It then calls close() before returning. String values pass
 * through escape, and rows are keyed by yoyorockid. init must run before the other methods so that
 * the four tables exist, and getInfo also consults SetLite, so an account row alone does not make
 * a user logged in.
 */
package com.ralrelix.albumstore2.lite;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralrelix.albumstore2.entity.Account;
import com.ralrelix.albumstore2.entity.Icon;
import com.ralrelix.albumstore2.entity.PersonInfo;

import java.util.LinkedList;
import java.util.List;

import org.ralrelix.data.DBControl;

public class AccountLite extends DBControl {

	/**
	 * Passed to every DBControl call and to SetLite, and kept for the object's lifetime.
	 */
	private Context context;

	public AccountLite(Context context) {
		this.context = context;
	}

	/**
	 * Doubles single quotes so a value can be embedded in an SQL string literal.
	 */
	private static String escape(String value) {
		// Example: O'Brien becomes O''Brien, which SQL reads back as O'Brien. A null value is
		// returned as null, and string concatenation then writes the four letters null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Each table is created only if it is absent, so calling this on every launch keeps existing
	 * rows.
	 */
	public void init() {

		insert("CREATE TABLE IF NOT EXISTS account (yoyorockid VARCHAR, uid VARCHAR,sname VARCHAR,imgurl VARCHAR,type INTEGER,email VARCHAR,password VARCHAR,state INTEGER)",
				context);

		insert("CREATE TABLE IF NOT EXISTS myalbum(yoyorockid VARCHAR,albumid integer,artistname VARCHAR,s_image_url VARCHAR,albumname varchar,aintroduction varchar,mvnum integer,artisttypename varchar,musicnum integer,portraitnum integer,artistid integer,m_image_url varchar,bintroduction varchar,release_time varchar)",
				context);

		insert("CREATE TABLE IF NOT EXISTS once(count integer)", context);

		insert("CREATE TABLE IF NOT EXISTS person_info(yoyorockid varchar,nickname varchar,email varchar,phone varchar,address varchar,imgurl varchar,year integer,month integer,day integer,sex integer)",
				context);


		close();
	}

	/**
	 * Returns the account whose state is 0 only when SetLite also reports a login. If there is no
	 * login, or the query throws or yields nothing, it returns a fresh Account whose yoyorockid is
	 * YYID, so callers never receive null.
	 */
	public Account getInfo() {
		Account account = null;
		try {
			account = selectBean("select * from account where state=0",Account.class, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			close();
		}
		SetLite setLite = new SetLite(context);
		if(account==null||!setLite.getLogined()){
			account = new Account();
			account.setYoyorockid("YYID");
		}
		return account;
	}

	/**
	 * Makes yoyorockid the active account (state 0). A new id is inserted after the previous
	 * active row is moved to state 2. A known id only has the states swapped, and its stored name,
	 * image, email and password stay as they were. Returns true only when a new row was inserted,
	 * so logging in again with a known id returns false.
	 */
	public boolean addAccount(String yoyorockid, String sname, String imgurl,
							  int type, String email, String password) {
		boolean isAdd = false;
		Cursor cur = select("select * from account where yoyorockid='"
				+ escape(yoyorockid) + "'", context);
		if (cur.getCount() == 0) {
			// The current active row is demoted before the new one is added, so this call does not
			// leave two rows at state 0.
			insert("update account set state = 2 where state = 0", context);
			isAdd = insert("insert into account(yoyorockid, sname, imgurl, type, email, password, state) values('"
					+ escape(yoyorockid)
					+ "','"
					+ escape(sname)
					+ "','"
					+ escape(imgurl)
					+ "',"
					+ type
					+ ",'"
					+ escape(email)
					+ "','"
					+ escape(password)
					+ "',0)", context);
		} else {//注册当前注册过了
			insert("update account set state = 2 where state = 0", context);
			insert("update account set state = 0 where yoyorockid='"+escape(yoyorockid)+"'", context);

		}
		close();
		return isAdd;
	}

	public void cancel() {
		// Logs out by moving the active row to state 1, so no row holds state 0 afterwards.
		insert("update account set state = 1 where state = 0", context);
		close();
	}

	/**
	 * Removes every album stored for yoyorockid.
	 */
	public void clearMyAlbum(String yoyorockid) {
		String sql = "select * from myalbum where yoyorockid='" + escape(yoyorockid)
				+ "'";
		Cursor cur = select(sql, context);
		if (cur.getCount() >= 0) {
			insert("delete from myalbum where yoyorockid='" + escape(yoyorockid) + "'",
					context);
		}
		close();
	}

	/**
	 * Adds one owned album unless the same albumid is already stored for this yoyorockid, so
	 * repeated calls do not duplicate rows.
	 */
	public void addMyAlbum(String yoyorockid, int albumid, String artistname,
						   String s_image_url, String albumname, String aintroduction,
						   int mvnum, String artisttypename, int musicnum, int portraitnum,
						   int artistid, String m_image_url, String bintroduction,
						   String release_time) {
		// Single quotes in the two introduction texts are removed rather than doubled by escape,
		// so it's is stored as its. Both values must be non-null or replaceAll throws.
		aintroduction = aintroduction.replaceAll("'", "");
		bintroduction = bintroduction.replaceAll("'", "");
		String sql = "select * from myalbum where albumid=" + albumid
				+ " and yoyorockid='" + escape(yoyorockid) + "'";
		Cursor cur = select(sql, context);
		if (cur.getCount() == 0) {
			sql = "insert into myalbum(yoyorockid,albumid,artistname,s_image_url,albumname,aintroduction,"
					+ "mvnum,artisttypename,musicnum,portraitnum,artistid,m_image_url,bintroduction,release_time)"
					+ " values('" + escape(yoyorockid) + "'," + albumid + ",'"
					+ escape(artistname) + "','" + escape(s_image_url) + "','" + escape(albumname)
					+ "','" + aintroduction + "'," + mvnum + ",'"
					+ escape(artisttypename) + "'," + musicnum + ","
					+ portraitnum + "," + artistid + ",'" + escape(m_image_url)
					+ "','" + bintroduction + "','" + escape(release_time) + "')";
			insert(sql, context);
		}
		close();
	}

	/**
	 * Returns the albums of yoyorockid filtered by artist type, and the value 全部歌手 skips that
	 * filter. albumtypename must not be null. Every Icon is marked with buy 1, and an empty result
	 * gives an empty list, not null.
	 */
	public List<Icon> getMyAlbum(String yoyorockid, String albumtypename) {
		String sql = "select * from myalbum where yoyorockid='" + escape(yoyorockid)
				+ "' ";
		if (!albumtypename.equals("全部歌手")) {
			sql += "and artisttypename='" + escape(albumtypename) + "'";
		}

		List<Icon> list = new LinkedList<Icon>();
		Cursor cur = select(sql, context);
		Log.e("", sql + ":" + cur.getCount());
		if (cur.getCount() > 0) {
			// moveToFirst followed by one moveToNext per iteration walks exactly getCount rows.
			// Each column is copied by name, and getColumnIndexOrThrow throws if a column is
			// missing.
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				Icon obj = new Icon();
				obj.setAlbumId(cur.getInt(cur.getColumnIndexOrThrow("albumid")));
				obj.setAlbuminfo(cur.getString(cur
						.getColumnIndexOrThrow("aintroduction")));
				obj.setAlbumName(cur.getString(cur
						.getColumnIndexOrThrow("albumname")));
				obj.setArtistId(cur.getInt(cur.getColumnIndexOrThrow("artistid")));
				obj.setArtistinfo(cur.getString(cur
						.getColumnIndexOrThrow("bintroduction")));
				obj.setArtisttype(cur.getString(cur
						.getColumnIndexOrThrow("artisttypename")));
				obj.setBuy(1);
				obj.setMimgurl(cur.getString(cur
						.getColumnIndexOrThrow("m_image_url")));
				obj.setMusicNum(cur.getInt(cur.getColumnIndexOrThrow("musicnum")));
				obj.setMvNum(cur.getInt(cur.getColumnIndexOrThrow("mvnum")));
				obj.setPortraitnum(cur.getInt(cur
						.getColumnIndexOrThrow("portraitnum")));
				obj.setSimgurl(cur.getString(cur
						.getColumnIndexOrThrow("s_image_url")));
				obj.setSingerName(cur.getString(cur
						.getColumnIndexOrThrow("artistname")));
				obj.setPublish(cur.getString(cur
						.getColumnIndexOrThrow("release_time")));

				list.add(obj);
				cur.moveToNext();
			}
			close();
			return list;
		}
		close();
		return list;
	}

	/**
	 * Returns the user's albums whose artist name or album name contains str, mapped to Icon the
	 * same way as in getMyAlbum. Quotes are escaped, but % and _ in str still act as LIKE
	 * wildcards, so a search for 5% matches any name that contains 5.
	 */
	public List<Icon> getMyAlbumByStr(String yoyorockid, String str) {
		String sql = "select * from myalbum where yoyorockid='" + escape(yoyorockid)
				+ "' and (artistname like '%" + escape(str) + "%' or albumname like '%"
				+ escape(str) + "%')";

		List<Icon> list = new LinkedList<Icon>();
		Cursor cur = select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				Icon obj = new Icon();
				obj.setAlbumId(cur.getInt(cur.getColumnIndexOrThrow("albumid")));
				obj.setAlbuminfo(cur.getString(cur
						.getColumnIndexOrThrow("aintroduction")));
				obj.setAlbumName(cur.getString(cur
						.getColumnIndexOrThrow("albumname")));
				obj.setArtistId(cur.getInt(cur.getColumnIndexOrThrow("artistid")));
				obj.setArtistinfo(cur.getString(cur
						.getColumnIndexOrThrow("bintroduction")));
				obj.setArtisttype(cur.getString(cur
						.getColumnIndexOrThrow("artisttypename")));
				obj.setBuy(1);
				obj.setMimgurl(cur.getString(cur
						.getColumnIndexOrThrow("m_image_url")));
				obj.setMusicNum(cur.getInt(cur.getColumnIndexOrThrow("musicnum")));
				obj.setMvNum(cur.getInt(cur.getColumnIndexOrThrow("mvnum")));
				obj.setPortraitnum(cur.getInt(cur
						.getColumnIndexOrThrow("portraitnum")));
				obj.setSimgurl(cur.getString(cur
						.getColumnIndexOrThrow("s_image_url")));
				obj.setSingerName(cur.getString(cur
						.getColumnIndexOrThrow("artistname")));
				obj.setPublish(cur.getString(cur
						.getColumnIndexOrThrow("release_time")));

				list.add(obj);
				cur.moveToNext();
			}
			close();
			return list;
		}
		close();
		return list;
	}

	/**
	 * 判断当前App是否第一次启动
	 */
	public boolean once() {
		// The first call finds the once table empty, stores a row and returns true, and every
		// later call returns false. It relies on init having created the table.
		boolean isOnce = true;
		Cursor cur = select("select * from once", context);
		if (cur.getCount() > 0) {
			isOnce = false;
		} else {
			insert("insert into once(count) values(1)",
					context);
		}
		close();
		return isOnce;
	}

	/**
	 * 添加个人信息
	 */
	public boolean addPersonInfo(String yoyorockid,String nickname,String email,String phone,String address,String imgrul,int year,int month,int day,int sex){
		boolean result;
		// Upserts by yoyorockid: an existing profile has all nine fields overwritten, and
		// otherwise a new row is inserted. The result is whatever insert reports for that single
		// statement.
		Cursor cur = select("select * from person_info where yoyorockid = '"+escape(yoyorockid)+"'" ,context);
		if(cur.getCount()>0){//已经存在，更新
			result = insert("update person_info set " +
					"nickname='"+escape(nickname)+"'," +
					"email='"+escape(email)+"'," +
					"phone='"+escape(phone)+"'," +
					"address='"+escape(address)+"'," +
					"imgurl='"+escape(imgrul)+"'," +
					"year="+year+"," +
					"month="+month+"," +
					"day="+day+"," +
					"sex="+sex+" " +
							"where yoyorockid='"+escape(yoyorockid)+"'",
					context);

		}else {
			result = insert("insert into person_info (yoyorockid,nickname,email,phone,address,imgurl,year,month,day,sex) values('"
					+ escape(yoyorockid) + "','" + escape(nickname) + "','" + escape(email) + "','" + escape(phone) + "','" + escape(address) + "','" + escape(imgrul) + "'," + year + "," + month + "," + day + "," + sex + ")", context);
		}
		close();
		return result;
	}

	/**
	 * 获得用户的个人信息
	 */
	public PersonInfo getPersonInfo(String yoyorockid){
		// Returns null when the lookup throws. The stack trace is printed and close still runs.
		PersonInfo personInfo = null;
		try {
			 personInfo = selectBean("select * from person_info where yoyorockid='"+escape(yoyorockid)+"'",PersonInfo.class,context);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close();
		}
		return personInfo;
	}
}
