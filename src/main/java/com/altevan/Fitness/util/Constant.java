/*
 * Holds app-wide constants and a few mutable static values shared by all code that reads this
 * class. Server addresses are fixed when the class first loads: URL_PREFIX comes from the
 * fitness.url system property or its default, and PROJECT_URL is built from it at that moment. The
 * property therefore has to be set before the class is first used. Integer result codes are
 * grouped by thousands per feature, so one message handler can tell them apart.
 */
package com.altevan.Fitness.util;

import com.amap.api.maps.model.LatLng;

/**
 *
 * 常量类
 */
public class Constant {

	/**
	 * 服务器地址，可由系统属性 fitness.url 改写
	 */
	public static final String URL_PREFIX = System.getProperty("fitness.url", "https://api.fitness.example");
	public static final String APP_VERSION = "1.1";
	public static final String URL_SUFFIX = "from=lekaapp";
	public static final String  COOKIE_SUFFIX = "toh5from=lekaapp;expires=86400*10000;domain=api.partner.example;path=/;";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String USERLOGIN_PUBLICKKEY = "YOUR_USERLOGIN_PUBLIC_KEY";

	/**
	 * 请求异常
	 */
	public static final int ERROR = 1001;

	/**
	 * 北京地理位置
	 */
	public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);// 北京市经纬度
	/**
	 * 北京中关村地理位置
	 */
	public static final LatLng ZHONGGUANCUN = new LatLng(39.983456, 116.3154950);// 北京市中关村经纬度
	/**
	 * 首页 路线规划
	 */
	public static final int ROUTE_START_SEARCH = 2000;
	public static final int ROUTE_END_SEARCH = 2001;
	public static final int ROUTE_BUS_RESULT = 2002;// 路径规划结果
	public static final int ROUTE_DRIVING_RESULT = 2003;// 路径规划结果
	public static final int ROUTE_WALK_RESULT = 2004;// 路径规划结果
	public static final int ROUTE_NO_RESULT = 2005;// 无结果
	/**
	 * 首页 公交线路
	 */
	public static final int BUSLINE_NO_RESULT = 6003;// 无结果
	public static final int BUSLINE_LINE_RESULT = 6001;// 公交详情查询结果
	public static final int BUSLINE_id_RESULT = 6002;// 公交id查询结果

	/**
	 * 经纬度转地址
	 */
	public static final int GEOCODER_RESULT = 3000;// 地理编码或反地理编码查询结果
	public static final int GEOCODER_NO_RESULT = 3001;// 地理编码或反地理编码查询结果为空
	/**
	 * 首页 地址搜索
	 */
	public static final int POISEARCH = 4000;// POI查询结果
	public static final int POISEARCH_NO_RESULT = 4001;// 无结果
	public static final int POISEARCH_NEXT = 5000;// 下一页

	/**
	 * Built from URL_PREFIX once at class load, so later changes to the property do not change it.
	 */
	public static final String PROJECT_URL = URL_PREFIX + "/api/gym/getsearchconfig";

	public static final String UPDATE_SAVENAME = "leka.apk";
	/*******
	 * 内存缓存
	 ********/

	public static volatile boolean INIT_FLAG_CITY = false;

	/**
	 * Like INIT_FLAG_CITY, this flag and the token flag are volatile, so a write on one thread is
	 * seen by reads on other threads.
	 */
	public static volatile boolean INIT_FLAG_FOCUS = false;

	public static volatile boolean INIT_FLAG_TOKEN = false;

	public static boolean INIT_FLAG_GYM = false;

	/**
	 * This and the fields below are mutable shared statics: ORDER_ID starts empty and
	 * ARTICLE_REFUSH_TIME starts null until assigned.
	 */
	public static String ORDER_ID = "";

	public static String ARTICLE_REFUSH_TIME = null;

	// 体育馆 搜索关键字
	public static String SEARCH_KEYWORD = "";

	// 地图 搜索关键字
	public static String MAPSEARCH_KEYWORD = "";

	/**
	 * Not final, so it can be reassigned at runtime, unlike URL_PREFIX.
	 */
	public static String IMAGE_URL_PREFIX = "http://img.fitness.example";

	public static final String ZNSX = "znsx";
	public static final String ZNPX = "znpx";

}
