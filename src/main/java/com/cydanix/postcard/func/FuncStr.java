package com.cydanix.postcard.func;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串相关: 本地记录(SharedPreferences), 文件名, md5, 长度, 邮箱格式
 */
public class FuncStr {
	private static final String LOG_NAME = "postcard_log";
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 读取本地记录, 没有时返回 defValue
	 */
	public static String readLog(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(LOG_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 写入本地记录
	 */
	public static void writeLog(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(LOG_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * The last path segment: "http://a/b/c.png" gives "c.png", "/sdcard/x.jpg" gives "x.jpg".
	 */
	public static String GetFileNameFormURL(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Lower-case hex md5 of the UTF-8 bytes, 32 characters.
	 */
	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Display length: a CJK (or other full-width) character counts 2, any other counts 1.
	 */
	public static int strLen(String string) {
		int len = 0;
		for (int i = 0; i < string.length(); i++) {
			len += string.charAt(i) >= 0x2E80 ? 2 : 1;
		}
		return len;
	}

	public static boolean isEmail(String string) {
		return string != null && EMAIL.matcher(string).matches();
	}
}
