/*
 * Builds the request parameters for each server call of the app. Every method creates a new
 * AjaxParams, puts each argument under a fixed key and returns it. No state is shared between
 * calls, so the methods can be used in any order. The keys are the server's field names and
 * sometimes differ from the Java parameter names, so renaming a parameter must leave the key
 * string alone. Numeric values such as page and count are passed as strings that the caller has
 * already formatted.
 */
package com.altevan.Fitness.util;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

/**
 * Holds only static factory methods and no fields.
 */
public class AfinalParams {

	/**
	 * 注册参数
	 * @param phone
	 * @param pwd1
	 * @param pwd2
	 * @param device_token
	 * @param device_id
	 * @param app_version
	 * @param os_type
	 * @return
	 */
	public static AjaxParams getRegistParams(String phone,String pwd1, String pwd2,String device_token,String device_id,String app_version,String os_type) {
		// Both password values are sent as given, under password1 and password2; nothing here
		// compares or encodes them.
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("device_token", device_token);
		_ajaxParams.put("device_id", device_id);
		_ajaxParams.put("app_version", app_version);
		_ajaxParams.put("os_type", os_type);
		_ajaxParams.put("password1", pwd1);
		_ajaxParams.put("password2", pwd2);
		return _ajaxParams;
	}
	/**
	 * 登录的接口
	 * @param phone
	 * @param pwd
	 * @return
	 */
	public static AjaxParams getLoginParams(String phone,String pwd){
		AjaxParams _ajaxParams=new AjaxParams();
		// The password goes under the same key as in resetPwdParams and is not transformed here.
		_ajaxParams.put("phone",phone);
		_ajaxParams.put("password",pwd);
		return _ajaxParams;
	}

	/**
	 * 修改DeviceToken接口
	 * @param os_type
	 * @param device_toke
	 * @param device_id
	 * @param app_version
	 * @return
	 */
	public static AjaxParams getDeviceTokenParams(String os_type,String device_toke,String device_id,String app_version){
		AjaxParams _ajaxParams=new AjaxParams();
		_ajaxParams.put("os_type",os_type);
        // The parameter spelled device_toke is sent under the key device_token.
        _ajaxParams.put("device_token",device_toke);
        _ajaxParams.put("device_id",device_id);
        _ajaxParams.put("app_version", app_version);
		return _ajaxParams;
		}

	/**
	 * Sends the city under city_id, the position as longitude and latitude, the sort order and
	 * project filter, and page and count for paging.
	 */
	public static AjaxParams getGymParams(String cityid, String longitude,String latitude, String orderby, String project,String page,String count) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("city_id", cityid);
		_ajaxParams.put("longitude", longitude);
		_ajaxParams.put("latitude", latitude);
		_ajaxParams.put("orderby", orderby);
		_ajaxParams.put("project", project);
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}
	/**
	 * getcity
	 * @return
	 */
	public static AjaxParams getCityParams(){
		// Returns an empty parameter set, so the city request carries no fields.
		AjaxParams _ajaxParams = new AjaxParams();	
		return _ajaxParams;
	}

	/**
	 * Uses the same count key as getAtricleFocuParams, plus type.
	 */
	public static AjaxParams getFocuParams(String type,String count){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("type", type);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}

	public static AjaxParams getAtricleFocuParams(String count){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}

	/**
	 * Paging only, using the page and count keys shared by most list calls here.
	 */
	public static AjaxParams getArticleParams(String page,String count){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}

	/**
	 * The argument nearby is sent under the key near_by.
	 */
	public static AjaxParams getMapgymParams(String longitude,String latitude,String nearby){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("longitude", longitude);
		_ajaxParams.put("latitude", latitude);
		_ajaxParams.put("near_by", nearby);
		return _ajaxParams;
	}
	/**
	 * 搜索  地址
	 * @param searcword
	 * @param cityid
	 * @param page
	 * @param count
	 * @return
	 */
	public static AjaxParams getSearchMapgymParams(String searcword,String cityid,String page ,String count){
		// The argument searcword is sent under the key searchword and cityid under city_id.
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("searchword", searcword);
		_ajaxParams.put("city_id", cityid);
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}

	/**
	 * Uses the same two search keys as getSearchMapgymParams, without page and count.
	 */
	public static AjaxParams getSearchMapgymCountParams(String searcword, String cityid) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("searchword", searcword);
		_ajaxParams.put("city_id", cityid);
		return _ajaxParams;
	}
	
	/**
	 * 获取用户信息接口
	 * @param phone
	 * @return
	 */
	public static AjaxParams getUserInfo(String phone){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		return _ajaxParams;
	}
	
	/**
	 * 修改用户名
	 * @param phone
	 * @param name
	 * @param skey
	 * @return
	 */
	public static AjaxParams updateUserName(String phone,String name,String skey){
		// skey goes with phone in every account-changing call here: name, phone, password and
		// image.
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("name", name);
		_ajaxParams.put("skey", skey);
		return _ajaxParams;
	}
	
	/**
	 * 获取验证码
	 * @param phone
	 * @param is_register
	 * @return
	 */
	public static AjaxParams getCodeParams(String phone,String is_register){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("is_register", is_register);
		return _ajaxParams;
	}
	/**
	 * 修改手机号
	 * @param oldphone
	 * @param phone
	 * @param skey
	 * @return
	 */
	public static AjaxParams updatePhoneParams(String oldphone,String phone,String skey){
		AjaxParams _ajaxParams = new AjaxParams();
		// The new number goes under phone and the old one under oldphone. oldphone comes first in
		// the signature, so swapped arguments would silently swap the keys.
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("oldphone", oldphone);
		_ajaxParams.put("skey", skey);
		return _ajaxParams;
	}
	/**
	 * 修改用户密码
	 * @return
	 */
	public static AjaxParams updatePwdParams(String phone,String oldpwd,String pwd,String skey){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		// The old password goes under password_old and the new one under password.
		_ajaxParams.put("password_old", oldpwd);
		_ajaxParams.put("password", pwd);
		_ajaxParams.put("skey", skey);
		return _ajaxParams;
	}

	/**
	 * 重置密码
	 * @param phone
	 * @param password
	 * @return
	 */
	public static AjaxParams resetPwdParams(String phone, String password) {

		AjaxParams _ajaxParams = new AjaxParams();
		// Unlike updatePwdParams, this sends no old password and no skey.
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("password", password);
		return _ajaxParams;
	}

	/** 上传图像 参数 **/
	public static AjaxParams uploadImgParams(File file, String phone,String skey) throws FileNotFoundException {
		AjaxParams _ajaxParams = new AjaxParams();
		// Putting a File can throw FileNotFoundException, which is passed to the caller and not
		// caught here.
		_ajaxParams.put("upfile", file);
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("skey", skey);
		return _ajaxParams;
	}

	/**
	 * Four string fields, sent as given under their own names.
	 */
	public static AjaxParams pushSuggestParams(String user_id, String app_version_id, String type, String content) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("user_id", user_id);
		_ajaxParams.put("app_version_id", app_version_id);
		_ajaxParams.put("type", type);
		_ajaxParams.put("content", content);
		return _ajaxParams;
	}

	/**
	 * Sends product_id and user_id, while addorder sends project_id and discount_cardnumber and no
	 * user_id.
	 */
	public static AjaxParams getorderinfo(String product_id, String user_id, String total_count,String gym_id,String payment){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("product_id", product_id);
		_ajaxParams.put("user_id", user_id);
		_ajaxParams.put("total_count",total_count);
		_ajaxParams.put("gym_id",gym_id);
		_ajaxParams.put("payment",payment);

		return _ajaxParams;
	}

	/**
	 * Paging here uses pagenum and perpage rather than page and count.
	 */
	public static AjaxParams getCollectParams(String user_id,String pagenum ,String perpage){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("pagenum", pagenum);
		_ajaxParams.put("user_id",user_id);
		_ajaxParams.put("perpage", perpage);
		return _ajaxParams;
	}

	/**
	 * Sends the user_id and gym_id pair.
	 */
	public static AjaxParams addCollectParams(String user_id,String gym_id){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("user_id",user_id);
		_ajaxParams.put("gym_id",gym_id);
		return _ajaxParams;
	}

	public static AjaxParams addorder(String project_id,String total_count,String gym_id,String payment,String discount_cardnumber){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("project_id",project_id);
		_ajaxParams.put("total_count",total_count);
		_ajaxParams.put("gym_id",gym_id);
		_ajaxParams.put("payment",payment);
		_ajaxParams.put("discount_cardnumber",discount_cardnumber);
		return _ajaxParams;
	}

	/**
	 * 获得支付信息
	 * @param payment
	 * @param user_id
	 * @param order_id
	 * @return
	 */
	public static AjaxParams getOrderType(String payment,String user_id,String order_id){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("payment",payment);
		_ajaxParams.put("user_id",user_id);
		_ajaxParams.put("order_id",order_id);
		// Prints payment, order id and user id to standard output on every call.
		System.out.println(payment+"---"+order_id+"---"+user_id);
		return _ajaxParams;
	}
	/**
	 * 退款接口
	 * @param ids
	 * @param order_id
	 * @return
	 */
	public static AjaxParams applyRefund(String ids,String order_id){
		AjaxParams _ajaxParams = new AjaxParams();
		// The card ids go under ids here, while cancelrefund sends them under card_ids and takes
		// order_id first.
		_ajaxParams.put("ids",ids);
		_ajaxParams.put("order_id",order_id);
		return _ajaxParams;
	}
	/**
	 * 取消退款接口
	 * @param order_id
	 * @param card_ids
	 * @return
	 */
	public static AjaxParams cancelrefund(String order_id,String card_ids){
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("order_id",order_id);
		_ajaxParams.put("card_ids",card_ids);
		return _ajaxParams;
	}
	/**
	 * 取消订单
	 * @param order_id
	 * @return
	 */
	public static AjaxParams cancelorder(String order_id){
		AjaxParams _ajaxParams = new AjaxParams();
		// Sends order_id as the only field.
		_ajaxParams.put("order_id",order_id);
		return _ajaxParams;
	}
	/**
	 * 行为统计
	 * @param user_id
	 * @param page_id
	 * @param action_id
	 * @param action_count
	 * @param os_type
	 * @param soft_version
	 * @return
     */
	public static AjaxParams postAction(String user_id,String page_id,String action_id,String action_count,String os_type,String soft_version){

		AjaxParams _ajaxParams = new AjaxParams();
		// All six fields are strings, so action_count must already be formatted as text.
		_ajaxParams.put("user_id",user_id);
		_ajaxParams.put("page_id",page_id);
		_ajaxParams.put("action_id",action_id);
		_ajaxParams.put("action_count",action_count);
		_ajaxParams.put("os_type",os_type);
		_ajaxParams.put("soft_version",soft_version);
		return _ajaxParams;
	}
	/**
	 * 检查是否注册过
	 * @param phone
	 * @return
     */
	public static AjaxParams checkregist(String phone){

		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		return _ajaxParams;
	}



	/**
	 * dicountParmas and orderParmas put the same three keys and differ only in name.
	 */
	public static AjaxParams dicountParmas(String type,String page,String count) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("type", type);
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}
	public static AjaxParams orderParmas(String type,String page,String count) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("type", type);
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}

	/**
	 * Sends order_id together with page and count for paging.
	 */
	public static AjaxParams orderDetailParmas(String order_id,String page,String count) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("order_id", order_id);
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}



	/**
	 * Sends order_id as the only field.
	 */
	public static AjaxParams orderMaxPriceParmas(String order_id) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("order_id", order_id);
		return _ajaxParams;
	}

	/**
	 * Sends code alongside phone and soft_version.
	 */
	public static AjaxParams getEntStaffParams(String phone, String code,String soft_version) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("phone", phone);
		_ajaxParams.put("code", code);
		_ajaxParams.put("soft_version", soft_version);
		return _ajaxParams;
	}

	/**
	 * Sends only the paging keys.
	 */
	public static AjaxParams getEntStaffCardListParams(String page, String count) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("page", page);
		_ajaxParams.put("count", count);
		return _ajaxParams;
	}

	/**
	 * Sends ent_id plus the same position and paging keys used by getGymParams.
	 */
	public static AjaxParams getEntGymList(String ent_id, String longitude, String latitude,String page,String count) {
		AjaxParams _ajaxParams = new AjaxParams();
		_ajaxParams.put("ent_id", ent_id);
		_ajaxParams.put("longitude", longitude);
		_ajaxParams.put("latitude", latitude);
		_ajaxParams.put("page",page);
		_ajaxParams.put("count",count);
		return _ajaxParams;
	}



}
