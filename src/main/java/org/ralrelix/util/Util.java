/*
 * Static helpers with no shared state: relative-time and mm:ss formatting, drawable lookup by
 * field name through reflection, JSON getters that print the error and return null or 0 instead of
 * throwing, double URL encoding, proportional height scaling, a sleep that swallows interrupts,
 * and prefix checks for mobile numbers.
 */
package org.ralrelix.util;

import com.valvivia.albumstrore2.mm.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static String countTime(Date start, Date end) {
		StringBuffer sb = new StringBuffer();
		// Whole elapsed minutes. For example, 90 minutes gives hour 1 and day 0, so the result is
		// 1小时前, while 25 hours gives 1天前; only the largest non-zero unit is printed.
		int minute = (int) ((end.getTime() - start.getTime()) / (1000 * 60));
		int hour = minute / 60;
		int day = hour / 24;
		minute %= 60;
		if (day != 0) {
			sb.append(day).append("天前");
		} else if (hour != 0) {
			sb.append(hour).append("小时前");
		} else {
			sb.append(minute).append("分钟前");
		}
		return sb.toString();
	}

	public static int getPicIdByName(String pName) {
		Field field;
		int i = 0;
		try {
			// getField finds only public fields, and any failure leaves 0 as the result; for a
			// static field getInt ignores the object passed.
			field = R.drawable.class.getField(pName);
			field.setAccessible(true);
			i = field.getInt(R.drawable.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return i;
	}

	public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * @Description: 通过路径获取文件名称
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		// With no slash lastIndexOf gives -1 and the whole string is returned; a/b/c.png gives
		// c.png.
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
		JSONObject object = null;
		try {
			object = jsonObject.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static long getJsonLong(JSONObject obj, String key) {
		long jsonLong = 0;
		try {
			jsonLong = obj.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonLong;
	}

	public static JSONObject getJsonObject(String string) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static String getJsonString(JSONObject jo, String src) {
		String result = null;
		try {
			result = jo.getString(src);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean contains(JSONObject obj, String name) {
		// True only when the key is present and its value is not JSON null.
		return obj.has(name) && !obj.isNull(name);
	}

	public static int getJsonInt(JSONObject jo, String src) {
		int result = 0;
		try {
			result = jo.getInt(src);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 对字符串做两次utf-8 URL编码 */
	public static String encode(String s) {
		try {
			// For example, a b becomes a+b, then a%2Bb after the second pass.
			return URLEncoder.encode(URLEncoder.encode(s, "utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if the encoding throws; every Java platform must support utf-8.
		return "0";
	}

	public static String int2TimeString(int second) {
		String tmp = "";
		if (second / 60 == 0)
			tmp += "00:";
		else {
			if (second / 60 >= 10)
				tmp += second / 60 + ":";
			else
				tmp += "0" + second / 60 + ":";
		}
		// Seconds left after the whole minutes. For example, 125 gives 02:05, and 3725 gives 62:05
		// because minutes are never folded into hours.
		int sec = second - second / 60 * 60;
		if (sec >= 10)
			tmp += sec;
		else
			tmp += "0" + sec;
		return tmp;
	}

	/**
	 * @param time
	 *            单位毫秒
	 * @Description: 线程休眠
	 */
	public static void isleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// The interrupt is printed and swallowed, so the sleep may end early without telling
			// the caller.
			e.printStackTrace();
		}
	}

	/**
	 * @param Pw
	 *            占位原宽
	 * @param Ph
	 *            占位原高
	 * @param Sw
	 *            期望占位宽
	 * @return
	 * @description:按比例生成占位高
	 */
	public static int getScalePicHeight(int Pw, int Ph, int Sw) {

		// Integer maths, multiplying before dividing: Pw 100, Ph 50 and Sw 300 give 150; a Pw of 0
		// throws ArithmeticException.
		return Sw * Ph / Pw;
	}

	/**
	 * @Description: 手机格式验证
	 * @param mobiles
	 * @return boolean
	 **/
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * @Description: 判断联通手机号码
	 * @param mobiles
	 * @return boolean
	 **/
	public static boolean isLtMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^[1]([3][0-3]{1}|52|55|56|85|86)[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 判断是否是电信手机号
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isDxMobileNO(String mobiles) {
		// Prefixes 133, 153, 180, 181, 189 or 177, followed by eight digits.
		Pattern p = Pattern.compile("^[1]([3]3{1}|53|80|81|89|77)[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

}
