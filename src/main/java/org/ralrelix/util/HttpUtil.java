/*
 * Fetches JSON, lyric files and images over HTTP GET, and answers network-state questions for the
 * app. Every fetch goes through connect, which returns a connection only for an HTTP 200 reply, so
 * callers test for null or catch the failure. getDrawable and getBitmap keep a file cache named
 * after the URL's last path segment under a given directory. A file already present is decoded
 * from disk, and an absent one is downloaded, decoded and saved as PNG.
 */
package org.ralrelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtil {
	
	/**
	 * Returns null when connecting fails, the reply is not 200, or the body is not a JSON object.
	 */
	public static JSONObject getObject(String u) {
		JSONObject json = null;
		try {
			HttpURLConnection con = connect(u);
			if (con != null) {
				InputStream is = con.getInputStream();
				byte[] data = readStream(is);
				json = new JSONObject(new String(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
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
	
	// returns the connection only when the server answers 200, otherwise null
	private static HttpURLConnection connect(String u)	{
		URL url;
		try {
			url = new URL(u);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Only the connect timeout of 10 s is set, and reads have none. getResponseCode is the
			// call that opens the connection.
			connection.setConnectTimeout(1000*10);
			connection.setRequestMethod("GET");
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)	{
				return connection;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static void writeLrc(String u,String path) {
		try {
			HttpURLConnection con = connect(u);
			// A null connection throws here; the exception is caught, so no file is written.
			InputStream is = con.getInputStream();
			byte[] data = readStream(is);
			new File(path).mkdirs();
			// The name keeps its leading slash. For example, u ending "/songs/a.lrc" with path
			// "/sdcard/lrc" writes "/sdcard/lrc/a.lrc".
			LocalUtil.writeFile(path + u.substring(u.lastIndexOf("/")), new String(data));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Drawable getDrawable(String path,String u) {
		Drawable drawable = null;
		int index = u.lastIndexOf("/");
		// The cache key is only the last URL segment, so two URLs that end in the same file name
		// share one cache file.
		String filename = u.substring(index, u.length());
		File file = new File(path+filename);
		if(!file.exists()){
			new File(path).mkdirs();
		}
		if(file.exists()){
			drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
		}else {
			HttpURLConnection con = connect(u);
			if(con!=null){
				InputStream is;
				try {
					is = con.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
					return drawable;
				}
				Bitmap bm = BitmapFactory.decodeStream(is);
				// A null bm still produces a BitmapDrawable, so the caller receives a non-null
				// drawable that shows nothing.
				drawable = new BitmapDrawable(bm);
				try {
					is.close();
					// 解不出图片时不留缓存文件，下次重新下载
					if(bm!=null){
						FileOutputStream fos = new FileOutputStream(file);
						// PNG ignores the quality argument, so the saved copy is lossless whatever
						// the source format was.
						bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					}
				} catch (Exception e) {}
			}	
		}
		return drawable;
	}
	
	public static Bitmap getBitmap(String path,String u) {
		Bitmap img = null;
		int index = u.lastIndexOf("/");
		String filename = u.substring(index, u.length());
		File file = new File(path+filename);
		if(!file.exists()){
			new File(path).mkdirs();
		}
		// Any existing file is decoded from disk, even an empty one, which yields null rather than
		// a new download. isLocal is the check that also requires a nonzero length.
		if(file.exists()){
			img = BitmapFactory.decodeFile(file.getAbsolutePath());
		}else {
			HttpURLConnection con = connect(u);
			if(con!=null){
				InputStream is;
				try {
					is = con.getInputStream();
				} catch (Exception e) {
					return img;
				}
				img = BitmapFactory.decodeStream(is);
				try {
					is.close();
					// 解不出图片时不留缓存文件，下次重新下载
					if(img!=null){
						FileOutputStream fos = new FileOutputStream(file);
						img.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					}
				} catch (Exception e) {}
			}	
		}
		return img;
	}
	
	/**
	 * True only for an existing file with at least one byte.
	 */
	public static boolean isLocal(File file) {
		return  (file.exists() &&  file.length()!=0);
	}
	
	// 0 for wifi, 1 for mobile, -1 otherwise
	public static int getNetType(Context context) {
		int type = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			System.out.println("activeNetInfo:"+activeNetInfo.getTypeName());
			// The type name is compared case-insensitively; any other name, or no active network,
			// leaves -1.
			if(activeNetInfo.getTypeName().toUpperCase().equals("WIFI")) {
				type = 0;
			}
			if(activeNetInfo.getTypeName().toUpperCase().equals("MOBILE")) {
				type = 1;
			}
		}
		return type;
	}
	
	public static boolean hasNet(Context context) {
		boolean isAva = false;
		ConnectivityManager mConnectivity = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		TelephonyManager mTelephony = (TelephonyManager)
		context.getSystemService(Context.TELEPHONY_SERVICE);
		
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// With background data turned off, the result is false whatever the connection's state.
		if (info != null && mConnectivity.getBackgroundDataSetting())	{
			int netType = info.getType();
			int netSubtype = info.getSubtype();
			// A non-wifi network counts only when it is mobile, UMTS, or not roaming, and then its
			// connected state decides the answer.
			if (netType == ConnectivityManager.TYPE_WIFI) {
				isAva = info.isConnected();
			}else if (netType == ConnectivityManager.TYPE_MOBILE || netSubtype == TelephonyManager.NETWORK_TYPE_UMTS 
				|| !mTelephony.isNetworkRoaming()) {
				isAva = info.isConnected();
			}
		}
		return isAva;
	}
}
