/*
 * Sends HTTP requests to a JSON service and turns each reply into a JSONArray, or into a
 * JsonArrayData that carries the array plus a session id. Callers queue query values with
 * putParams and then call one of the get, post or getJsonArrayData methods. That call consumes the
 * values, so the params map and the post flag are state shared across requests made on one
 * instance. A non-empty data array is written to a cache file named from the path and the param
 * values. When caching is on, a ConnectException reads that file back instead.
 */
package org.ralrelix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralrelix.albumstore2.entity.JsonArrayData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ralrelix.util.LocalUtil;

/**
 * Values set with putParams go into the next request only: they are appended to its query string
 * (sent as the form body for post) and then cleared.
 */
public class WebRequest {

	private Map<String, Object> params = new HashMap<String,Object>();
	private boolean post;// the next request sends its params as a form body, out of the url and logs
	
	public void putParams(String key,Object value) {
		params.put(key, value);
	}
	
	protected JSONArray get(String path) throws WebException {
		return get(path,true,true);
	}
	
	protected JSONArray post(String path) throws WebException {
		// The flag is read and reset inside get, so it affects only this one request.
		post = true;
		return get(path);
	}
	
	protected JSONArray get(String path,boolean isJson) throws WebException {
		return get(path,true,isJson);
	}
	
	protected JsonArrayData getJsonArrayData(String path) throws WebException{
		return getJsonArrayData(path,true);
	}
	
	/**
	 * The thrown WebException's type is -1 for a non-200 response or a connection failure with no
	 * cached copy. It is 2 when the reply's result is not "0000", with the server's msg, 1 for an
	 * empty data array, and 0 for any other exception. With isJson false, the raw body is returned
	 * wrapped and nothing is cached.
	 */
	protected JSONArray get(String path,boolean isCache,boolean isJson) throws WebException {
		JSONArray value = null;
		String cacheName = path.replaceAll("http://203.0.113.5:8181/albumsevice/", "");
		try {
			WebData wd = new WebData();
			// The cache name keeps everything from the last "=" on, upper-cased, and then gets
			// "_value" added per param. For example, a path ending "?act=album" with param page=2
			// gives "=ALBUM_2". A path with no "=" makes substring throw, and that ends as type 0.
			cacheName = cacheName.substring(cacheName.lastIndexOf("="), cacheName.length()).toUpperCase();
			String query = "";
			Iterator<String> itr = params.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				String paramValue = String.valueOf(params.get(key));
				// Each pair is added with a leading "&", so the path must already hold "?" and a
				// first parameter. HashMap order decides both the query order and the order of the
				// cache-name suffix.
				query +=  "&" + key + "=" + paramValue;
				cacheName += "_" + paramValue;
			}
			// Cleared before connecting, so the values do not carry into the next request even
			// when the connection fails.
			params.clear();
			boolean isPost = post;
			post = false;
			if (!isPost) {
				path += query;
			}
			
			Log.e("Web Service", path);
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(1000 * 10);
			con.setRequestMethod(isPost ? "POST" : "GET");
			if (isPost) {
				con.setDoOutput(true);
				// substring(1) drops the leading "&". A post with no params has an empty query, so
				// it throws here and ends as type 0.
				con.getOutputStream().write(query.substring(1).getBytes());
			}
			con.connect();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				wd.setType(-1);
				wd.setMsg("网络连接不通");
				throw new WebException(wd);
			} else {
				InputStream is = con.getInputStream();
				byte[] data = readStream(is);
				if (!isJson) {
					// wrap the raw response text as [{data:"..."}]
					value = new JSONArray().put(new JSONObject().put("data", new String(data)));
					return value;
				}
				JSONObject json = new JSONObject(new String(data));
				if (json == null) {
					wd.setType(-1);
					wd.setMsg("服务器连接不通");
					throw new WebException(wd);
				} else {
					if (!json.getString("result").equals("0000")) {
						wd.setType(2);
						wd.setMsg(json.getString("msg"));
						throw new WebException(wd);
					} else {
						value = json.getJSONArray("data");
						if (value.length() == 0) {
							wd.setType(1);
							wd.setMsg("没有数据");
							throw new WebException(wd);
						}
						// Only a non-empty array reaches this point; it replaces any earlier file
						// under the same name.
						LocalUtil.writeFile("/sdcard/AlbumStore2/cache/json/" + cacheName, value.toString());
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof WebException) {
				// Rethrown with the same WebData, so the typed failures above keep their type
				// instead of becoming type 0 in the else branch.
				throw new WebException(((WebException)e).getWebdata());
			} else if (e instanceof ConnectException) {
				// no connection: fall back to the cached response
				if (isCache) {
					// Reached only for ConnectException. A connect timeout is a
					// SocketTimeoutException, so it lands in the type 0 branch and never reads the
					// cache.
					value = LocalUtil.readJsonArray("/sdcard/AlbumStore2/cache/json/" + cacheName);
				}
				if (value == null) {
					WebData wd = new WebData();
					wd.setType(-1);
					wd.setMsg(e.getMessage());
					throw new WebException(wd);
				}
				value = LocalUtil.readJsonArray("/sdcard/AlbumStore2/cache/json/" + cacheName);
			} else {
				e.printStackTrace();
				WebData wd = new WebData();
				wd.setType(0);
				wd.setMsg(e.getMessage());
				throw new WebException(wd);
			}
		}
		return value;
	}
	
	/**
	 * Uses the same cache naming and error types as get, but always sends GET, always parses JSON
	 * and also reads the integer sessionid; a reply served from cache gets sessionid 0.
	 */
	protected JsonArrayData getJsonArrayData(String path, boolean isCache) throws WebException {
		JsonArrayData jd;
		JSONArray value;
		String cacheName = path.replaceAll("http://203.0.113.5:8181/albumsevice/", "");
		try {
			WebData wd = new WebData();
			cacheName = cacheName.substring(cacheName.lastIndexOf("="), cacheName.length()).toUpperCase();
			Iterator<String> itr = params.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				String paramValue = String.valueOf(params.get(key));
				path +=  "&" + key + "=" + paramValue;
				cacheName += "_" + paramValue;
			}
			params.clear();
			
			Log.e("Web Service", path);
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(1000 * 10);
			con.setRequestMethod("GET");
			con.connect();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				wd.setType(-1);
				wd.setMsg("网络连接不通");
				throw new WebException(wd);
			} else {
				InputStream is = con.getInputStream();
				byte[] data = readStream(is);
					JSONObject json = new JSONObject(new String(data));
					if (json == null) {
						wd.setType(-1);
						wd.setMsg("服务器连接不通");
						throw new WebException(wd);
					} else {
						if (!json.getString("result").equals("0000")) {
							wd.setType(2);
							wd.setMsg(json.getString("msg"));
							throw new WebException(wd);
						} else {
							jd = new JsonArrayData();
							value = json.getJSONArray("data");
							if (value.length() == 0) {
								wd.setType(1);
								wd.setMsg("没有数据");
								throw new WebException(wd);
							}
							LocalUtil.writeFile("/sdcard/AlbumStore2/cache/json/" + cacheName, value.toString());
							jd.setArr(value);
							// getInt throws when sessionid is missing, after the cache file has
							// already been written, and that ends as type 0.
							jd.setSessionid(json.getInt("sessionid"));
							return jd;
						}
					}
			}
		} catch (Exception e) {
			if (e instanceof WebException) {
				throw new WebException(((WebException)e).getWebdata());
			} else if (e instanceof ConnectException) {
				value = null;
				if (isCache) {
					value = LocalUtil.readJsonArray("/sdcard/AlbumStore2/cache/json/" + cacheName);
				}
				if (value == null) {
					WebData wd = new WebData();
					wd.setType(-1);
					wd.setMsg(e.getMessage());
					throw new WebException(wd);
				}
				jd = new JsonArrayData();
				jd.setArr(value);
				jd.setSessionid(0);
				return jd;
			} else {
				e.printStackTrace();
				WebData wd = new WebData();
				wd.setType(0);
				wd.setMsg(e.getMessage());
				throw new WebException(wd);
			}
		}
	}
	
 	/**
 	 * Reads the stream to its end in 1024-byte chunks and closes it. Callers decode the bytes with
 	 * new String, which uses the platform default charset.
 	 */
 	private static byte[] readStream(InputStream is) throws Exception	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while((len = is.read(buffer))!=-1)	{
			bout.write(buffer, 0, len);
		}
		bout.close();
		is.close();
		return bout.toByteArray();
	}
 	
  	/**
  	 * Returns true only when the active network reports CONNECTED; the mobile check can only leave
  	 * the result false.
  	 */
  	public static boolean availableNet(Context context) {
 		boolean isAvailable = false;
 		
 		ConnectivityManager connectivityManager = (ConnectivityManager) 
 				context.getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
 		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
 		if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
 			isAvailable = true;
 		} else if(mobNetInfo != null && mobNetInfo.getState()!= NetworkInfo.State.CONNECTED){
 			isAvailable = false;
 		}
 		return isAvailable;
 	}
}
