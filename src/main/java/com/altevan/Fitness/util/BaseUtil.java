/*
 * Gathers app-wide helpers around a login state kept in two files in the app's external-storage
 * folder: the JSON login reply and a '|'-separated cookie line. getUserinfo merges both into one
 * map, and getfh turns that map into a Cookie header for FinalHttp requests. writeFile and
 * FileUtil share getAppDir, so what writeFile stores is what readFile later finds. The remaining
 * helpers check phone numbers, pull SMS codes, resize image URLs, and handle the soft keyboard,
 * the location check and the status-bar height.
 */
package com.altevan.Fitness.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.altevan.Fitness.model.User;
import com.altevan.Fitness.model.UserResult;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;

/**
 * 公共工具类
 */
public class BaseUtil {

	/** 用户信息文件：登录接口返回的json */
	private static final String USERINFO_FILE = "lekauserinfo.txt";
	/** cookie文件：PHPSESSID|skey|leka_userinfo */
	private static final String COOKIE_FILE = "cookie_path.txt";

	/**
	 * 应用在sd卡上的目录，FileUtil 也写在这里
	 */
	static File getAppDir() {
		// The folder is created on demand, and the result of mkdirs is ignored, so a failed create
		// only shows up later as a write or read failure.
		File dir = new File(Environment.getExternalStorageDirectory(), "fitness");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 写文件到应用目录，成功返回true
	 * @param content
	 * @param fileName
	 * @return
	 */
	public static boolean writeFile(String content, String fileName) {
		// Encodes as UTF-8, the same charset readFile decodes with; I/O errors come back as false
		// from FileUtil rather than as an exception.
		return new FileUtil().saveFileToSdcardDir(fileName, content.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * 读应用目录下的文件，没有文件返回""
	 */
	private static String readFile(String fileName) {
		File file = new File(getAppDir(), fileName);
		if (!file.exists()) {
			// A missing file reads as "", which getUserinfo treats as logged out.
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Bytes are gathered in 1 KB chunks and decoded once at the end, so a multi-byte
			// character split across two chunks is still decoded correctly.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Read errors also give "", so callers cannot tell a broken file from a missing one.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 已登录用户的信息，未登录时为空
	 * 键：phone password username personimg userid version phpsessionid skey leka_userinfo
	 * @return
	 */
	public static HashMap<String, String> getUserinfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		String userjson = readFile(USERINFO_FILE);
		if (TextUtils.isEmpty(userjson)) {
			return map;
		}
		UserResult ur;
		try {
			// Malformed JSON is caught so a corrupt user file behaves like no login at all.
			ur = GsonUtils.getBean(userjson, UserResult.class);
		} catch (JsonParseException e) {
			return map;
		}
		if (ur == null || ur.getData() == null || ur.getData().isEmpty()) {
			return map;
		}
		// Only the first user in the list is used.
		User user = ur.getData().get(0);
		map.put("phone", user.getPhone());
		map.put("password", user.getPassword());
		map.put("username", user.getName());
		map.put("personimg", user.getPhoto());
		map.put("userid", user.getId());
		map.put("version", user.getVersion() != null ? user.getVersion() : Constant.APP_VERSION);
		// cookie：PHPSESSID|skey|leka_userinfo
		String[] cookies = readFile(COOKIE_FILE).split("\\|", -1);
		// The limit -1 keeps trailing empty fields, so "abc||" splits into three parts; a missing
		// cookie file gives [""], leaving phpsessionid, skey and leka_userinfo blank.
		map.put("phpsessionid", cookies[0]);
		map.put("skey", cookies.length > 1 ? cookies[1] : "");
		map.put("leka_userinfo", cookies.length > 2 ? cookies[2] : "");
		return map;
	}

	/**
	 * 带登录cookie的FinalHttp
	 * @param context
	 * @return
	 */
	public static FinalHttp getfh(Context context) {
		FinalHttp fh = new FinalHttp();
		HashMap<String, String> userinfomap = getUserinfo();
		if (!userinfomap.isEmpty()) {
			// The header is added only when logged in and carries just PHPSESSID and skey;
			// leka_userinfo stays in the map.
			fh.addHeader("Cookie", "PHPSESSID=" + userinfomap.get("phpsessionid") + ";skey=" + userinfomap.get("skey") + ";");
		}
		return fh;
	}

	/**
	 * 定位到的城市名是否包含服务器的城市名，如 "广州市" 与 "广州"
	 * @param locationCity
	 * @param serverCity
	 * @return
	 */
	public static boolean isContain(String locationCity, String serverCity) {
		// Argument order matters, because the located name must be the longer string; a null for
		// either argument throws.
		return locationCity.contains(serverCity);
	}

	/**
	 * 是否手机号
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {
		// matches needs the whole string to be 11 digits: a leading 1, a second digit from 3 to 9,
		// then nine more digits; any space or prefix makes it fail.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 从短信中取出4位验证码
	 * @param patternContent
	 * @return
	 */
	public static String patternCode(String patternContent) {
		if (!TextUtils.isEmpty(patternContent)) {
			// The lookarounds reject a 4-digit run inside a longer number, so "code 1234" gives
			// 1234 but "123456" gives nothing; the first qualifying run wins.
			Pattern p = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				return matcher.group();
			}
		}
		// null is returned both for empty input and when no code is found.
		return null;
	}

	/**
	 * 图片地址换成指定尺寸：.../gym1.png -> .../gym1_164x164.png
	 * @param url
	 * @param size
	 * @return
	 */
	public static String changeUrl(String url, String size) {
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/')) {
			return url.substring(0, dot) + "_" + size + url.substring(dot);
		}
		return url + "_" + size;
	}

	/**
	 * 获得焦点时弹出软键盘
	 * @param activity
	 */
	public static void kentStart(Activity activity) {
		// Only sets the window's soft-input mode, so the keyboard shows when the window gains
		// input focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * 隐藏软键盘
	 * @param activity
	 */
	public static void kentEnd(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view holds
		// focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 检查定位服务是否打开，没打开时提示
	 * @param context
	 */
	public static void gpslocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The toast appears only when both GPS and network providers are off; nothing is returned,
		// so callers cannot branch on the result.
		if (!gps && !network) {
			ToastUtil.show(context, "请打开定位服务");
		}
	}

	/**
	 * 状态栏高度
	 * @param activity
	 * @return
	 */
	public static int getStatusHeight(Activity activity) {
		// Looks up the platform's status_bar_height dimension by name; a return of 0 means the
		// resource wasn't found.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return activity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
