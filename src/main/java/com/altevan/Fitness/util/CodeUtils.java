/*
 * Provides a lowercase hex MD5 digest of a string's UTF-8 bytes and a formatted stamp of the
 * current time.
 */
package com.altevan.Fitness.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 加密和时间工具
 */
public class CodeUtils {

	/**
	 * md5加密，32位小写
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff widens the byte to 0–255, so each byte prints as exactly two hex digits
				// (-1 gives ff), and 16 bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, because every Java platform must
			// provide MD5 and UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getcurtime() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe; the
		// device's default time zone applies.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
}
