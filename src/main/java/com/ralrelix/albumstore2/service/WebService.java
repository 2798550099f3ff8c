/*
 * Wraps each album-store server call as a method that stages named parameters with putParams and
 * then issues one request against a path under the shared base url. Most calls use get and return
 * a JSONArray. login and register use post instead. The album-list, top and recommend calls use
 * getJsonArrayData to return a JsonArrayData. Because putParams writes into the inherited request
 * state of this instance, each method's parameter calls and its request belong together, in that
 * order, on one object. A few get calls pass true as a second argument; the rest use the
 * one-argument form.
 */
package com.ralrelix.albumstore2.service;

import com.ralrelix.albumstore2.entity.JsonArrayData;

import org.json.JSONArray;
import org.ralrelix.net.WebException;
import org.ralrelix.net.WebRequest;

public class WebService extends WebRequest {
	/**
	 * Read once when the class loads, from the album.url system property, falling back to the
	 * literal default. Every endpoint path is appended directly, as in url +
	 * "yuser.do?method=login", so the value must end with a slash.
	 */
	public static final String url = System.getProperty("album.url", "http://203.0.113.5:8181/albumsevice/");
	public JSONArray login(String email, String password)
			throws WebException {
		putParams("email", email);
		putParams("password", password);
		// Credentials go out with post here rather than get; register below does the same.
		return post(url + "yuser.do?method=login");
	}
	//第三方绑定
	public JSONArray loginThird(String uid,int type,String sname,String img)throws WebException{
		putParams("uid", uid);
		putParams("type", type);
		putParams("sname", sname);
		putParams("img", img);
		return get(url+"yuser.do?method=bindThird");
	}

	/**
	 * Both queryAlbums overloads call the same getAlbumsInfo method. This one sends a free-text
	 * queryinfo, and the overload below sends an int type in that slot.
	 */
	public JSONArray queryAlbums(int current, int pagesize, String userid,
			int albumtypeid, String queryinfo) throws WebException {
		putParams("current", current);
		putParams("pagesize", pagesize);
		putParams("userid", userid);
		putParams("albumtypeid", albumtypeid);
		putParams("queryinfo", queryinfo);
		return get(url + "albums.do?method=getAlbumsInfo");
	}
	public JSONArray queryAlbums(int current, int pagesize, String userid,
			int albumtypeid, int type) throws WebException {
			putParams("current", current);
			putParams("pagesize", pagesize);
			putParams("userid", userid);
			putParams("albumtypeid", albumtypeid);
			putParams("type", type);
			return get(url + "albums.do?method=getAlbumsInfo");
		}
	
	//专辑列表
	// param=current(跳转页),pagesize(每页条数),userid(用户id),
	//sessionid,albumtypeid(分类id)
	public JsonArrayData queryAlbumsSession(int current, int pagesize, String userid,
			int albumtypeid, String queryinfo,int sessionid) throws WebException {
		// Unlike queryAlbums, the session variants add sessionid, target the getAlbums method and
		// return JsonArrayData through getJsonArrayData. This overload also sends queryinfo.
		putParams("current", current);
		putParams("pagesize", pagesize);
		putParams("userid", userid);
		putParams("albumtypeid", albumtypeid);
		putParams("queryinfo", queryinfo);
		putParams("sessionid", sessionid);
		return getJsonArrayData(url + "albums.do?method=getAlbums");
	}
	
	/**
	 * Same request as the overload above, without the queryinfo parameter.
	 */
	public JsonArrayData queryAlbumsSession(int current, int pagesize, String userid,
			int albumtypeid,int sessionid) throws WebException {
			putParams("current", current);
			putParams("pagesize", pagesize);
			putParams("userid", userid);
			putParams("albumtypeid", albumtypeid);
			putParams("sessionid", sessionid);
			return getJsonArrayData(url + "albums.do?method=getAlbums");
		}
	
	//专辑歌曲
	//param(albumid,yoyorockid)
	public JSONArray queryMusics(int albumid,String yoyorockid) throws WebException {
		putParams("albumid", albumid);
		putParams("yoyorockid", yoyorockid);
		// Passes true as the second argument to get, as queryMyAlbums, queryPortrait and queryMv
		// also do.
		return get(url + "music.do?method=getMusicInfo",true);
	}

	public JSONArray queryTrendsing(int artistid) throws WebException {
		putParams("artistid", artistid);
		return get(url + "trends.do?method=getTrendsing");
	}
	
	//我的专辑
	//param(current:跳转页,pagesize:每页条数,userid:用户id)
	public JSONArray queryMyAlbums(int current,int pagesize,String userid)throws WebException{
		putParams("current", current);
		putParams("pagesize", pagesize);
		putParams("userid", userid);
		// albumtypeid is fixed at 1 for this call, whatever the caller has in mind.
		putParams("albumtypeid", 1);
		return get(url + "albums.do?method=getMyAlbumsInfo",true);
	}
	//试听下载地址
	//param(albumid,yoyorockid)
	public JSONArray queryDownAlbum(int albumid,String yoyorockid)throws WebException{
		putParams("albumid", albumid);
		putParams("yoyorockid", yoyorockid);
		return get(url+"music.do?method=getMusicDownload");
	}
	//写真
	//param(albumid,yoyorockid)
	public JSONArray queryPortrait(int albumid,String yoyorockid)throws WebException{
		putParams("albumid", albumid);
		putParams("yoyorockid", yoyorockid);
		return get(url+"portrait.do?method=getPortraitInfo",true);
	}
	//注册
	//@param(username,password)
	public JSONArray register(String username,String password)throws WebException{
		putParams("username", username);
		putParams("password", password);
		// The user's name goes out as "username" here, while login sends an "email" parameter;
		// both use post.
		return post(url + "yuser.do?method=reg");
	}
	//MV专辑列表
	//param(albumid,yoyorockid)
	public JSONArray queryMv(int albumid,String yoyorockid)throws WebException{
		putParams("albumid", albumid);
		putParams("yoyorockid", yoyorockid);
		return get(url + "mv.do?method=getMvInfo",true);
	}
	
	//更多专辑
	public JSONArray queryMoreAlbums(String userid,int artistid,int albumid) throws WebException{
		putParams("userid", userid);
		putParams("artistid", artistid);
		putParams("albumid", albumid);
		return get(url+"albums.do?method=formerlyAlbums");
	}
	//专辑界面艺人动态信息
	public JSONArray queryArtistSns(int artistid)throws WebException{
		putParams("artistid", artistid);
		return get(url+"artistpalt.do?method=getArtistPaltInfo");
	}
	//收费专辑购买接口
	public JSONArray buyAlbum(int albumid,String yoyorockid)throws WebException{
		
		putParams("albumid", albumid);
		putParams("yoyorockid", yoyorockid);
		// The purchase goes through the buyAlbum1 method with a plain get, sending only albumid
		// and yoyorockid.
		return get(url+"yuser.do?method=buyAlbum1");
	}
	//用第三方的用户唯一标识获取用户的信息
	//参数(uid:用户唯一标识,current:第几页,pagesize:每页条数)
	public JSONArray querySinaSns(String uid,int current,int pagesize)throws WebException{
		putParams("uid", uid);
		putParams("current", current);
		putParams("pagesize", pagesize);
		return get(url+"third.do?method=getSinaSns");
	}
	//广告接口
	//参数(yoyorockid)
	public JSONArray queryAds(String yoyorockid)throws WebException{
		putParams("yoyorockid", yoyorockid);
		return get(url+"ads.do?method=getAds");
	}
	//分类接口
	public JSONArray albumSort()throws WebException{
		// Takes no parameters; only the path selects the request.
		return get(url+"albums.do?method=getAlbumType");
	}
	//艺人分类接口
	public JSONArray querySort()throws WebException{
		return get(url+"artist.do?method=getArtistType");
	}

	public JSONArray getPersonInfo(String yoyorockid) throws WebException {
		putParams("yoyorockid", yoyorockid);
		return get(url + "yuser.do?method=getYuserInfo");
	}

	
	/**
	 * All six fields are sent as parameters of a get to updateYuserInfo; sex is sent as an int.
	 */
	public JSONArray updatePersonInfo(String yoyorockid, String phone,
			String birth, String address, int sex, String name)
			throws WebException {
		putParams("yoyorockid", yoyorockid);
		putParams("phone", phone);
		putParams("birth", birth);
		putParams("address", address);
		putParams("sex", sex);
		putParams("name", name);
		return get(url + "yuser.do?method=updateYuserInfo");
	}
	//mm付费代码接口
	public JSONArray getMMPayCode(int albumid)throws WebException{
		putParams("albumid", albumid);
		return get(url+"albums.do?method=getAlbumMMCode");
	}
	
	public JSONArray getUpdataVersion(String version,int plat)throws WebException{
		// The server names differ from the Java ones: version is sent as "code" and plat as
		// "type".
		putParams("code", version);
		putParams("type", plat);
		return get(url+"version.do?method=version");
	}
	
	public JSONArray getKey(int current ,int size)throws WebException{
		putParams("current", current);
		// size is sent under the name "pagesize".
		putParams("pagesize", size);
		return get(url+"key.do?method=getKeywords");
	}
	//专辑存储空间
	public JSONArray getAlbumSize(int albumid)throws WebException{
		putParams("albumid", albumid);
		return get(url+"albums.do?method=getAlbumSize");
	}
	
	/**
	 * getTop and getRecommen send the same four parameters and differ only in the method name, top
	 * versus recommend.
	 */
	public JsonArrayData getTop(int current,int pagesize,String userid,int sessionid)throws WebException{
		putParams("current", current);
		putParams("pagesize", pagesize);
		putParams("userid", userid);
		putParams("sessionid", sessionid);
		return getJsonArrayData(url+"albums.do?method=top");
	}
	public JsonArrayData getRecommen(int current,int pagesize,String userid,int sessionid)throws WebException{
		putParams("current", current);
		putParams("pagesize", pagesize);
		putParams("userid", userid);
		putParams("sessionid", sessionid);
		return getJsonArrayData(url+"albums.do?method=recommend");
	}
	
	

}
