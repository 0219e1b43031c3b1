/*
 * Converts response text into typed result objects, with one static method per target class and no
 * shared state, so the methods can be called in any order. Each method follows the same path. A
 * null or empty string returns null without any parsing. Any other string goes to
 * GsonUtils.getBean with the target class, and its result is returned unchanged. Callers must
 * therefore handle a null result for missing input. What happens on text that is not valid JSON
 * depends on GsonUtils.getBean. GymAnalysisJson repeats the gym-list method with the same
 * behavior.
 */
package com.altevan.Fitness.model;

import com.altevan.Fitness.util.GsonUtils;

public class AnalysisJson {
	public static Projects anysislyProjects(String result) {
		// Starts as null so that null or empty input returns null rather than an empty Projects
		// object.
		Projects project=null;
		// The null test runs first, and equals is called on the literal, so a null string never
		// reaches it. Whitespace-only text such as a single space is not treated as empty and
		// still goes to the parser.
		if (result != null && !"".equals(result)) {
			project = GsonUtils.getBean(result, Projects.class);
		}
		return project;
	}
	
	/*城市列表*/
	public static CityResult anysislyCityList(String result){
		CityResult cityList=null;
		if (result != null && !"".equals(result)) {
			cityList = GsonUtils.getBean(result, CityResult.class);
		}
		return cityList;
	}
	
	/*关注列表*/
	public static FocusResult anysislyFocusList(String result){
		FocusResult focuslist=null;
		if (result != null && !"".equals(result)) {
			focuslist = GsonUtils.getBean(result, FocusResult.class);
		}
		return focuslist;
	}
	
	/*关注热点列表*/
	public static ArticleFocusResult anysislyArticleFocusList(String result){
		ArticleFocusResult focuslist=null;
		if (result != null && !"".equals(result)) {
			focuslist = GsonUtils.getBean(result, ArticleFocusResult.class);
		}
		return focuslist;
	}
	
	/*热点列表*/
	public static ArticleResult anysislyArticleList(String result){
		ArticleResult acticleList=null;
		if (result != null && !"".equals(result)) {
			acticleList = GsonUtils.getBean(result, ArticleResult.class);
		}
		return acticleList;
	}
	
	/*健身房列表*/
	public static GymResult anysislyGymList(String result){
		GymResult gymList=null;
		if (result != null && !"".equals(result)) {
			gymList = GsonUtils.getBean(result, GymResult.class);
		}
		return gymList;
	}
	
	/*地图健身房 信息列表*/
	public static MapgymResult anysisMapgymList(String result){
		MapgymResult gymList=null;
		if (result != null && !"".equals(result)) {
			gymList = GsonUtils.getBean(result, MapgymResult.class);
		}
		return gymList;
	}
	
	/*返回用户请求*/
	public static UserResult anysisUserList(String result){
		UserResult userList=null;
		if (result != null && !"".equals(result)) {
			userList = GsonUtils.getBean(result, UserResult.class);
		}
		return userList;
	}
	
	/*返回验证码请求*/
	public static CodeResult anysisCodeString(String result){
		CodeResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, CodeResult.class);
		}
		return code;
	}
	
	/*返回意见反馈请求*/
	public static SuggestResult anysisSuggestString(String result){
		SuggestResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, SuggestResult.class);
		}
		return code;
	}
	
	/*返回微信支付返回*/
	public static WxpayResult anysisWxpayString(String result){
		WxpayResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, WxpayResult.class);
		}
		return code;
	}
	
	/*返回支付宝支付返回*/
	public static PayOrder anysisAlipayString(String result){
		PayOrder code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, PayOrder.class);
		}
		return code;
	}
	
	/*返回公用返回*/
	public static PublicReuslt anysisPublicJsonString(String result){
		PublicReuslt code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, PublicReuslt.class);
		}
		return code;
	}
	
	/*返回折扣券返回*/
	public static DiscountResult anysisDiscountJsonString(String result){
		DiscountResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, DiscountResult.class);
		}
		return code;
	}
	
	/*返回订单返回*/
	public static OrderResult anysisOrderJsonString(String result){
		OrderResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, OrderResult.class);
		}
		return code;
	}
	
	/*返回 订单详情返回*/
	public static CardResult anysisOrderDetailJsonString(String result){
		CardResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, CardResult.class);
		}
		return code;
	}
	
	/*返回 最大折扣返回*/
	public static MaxPriceResult anysisMaxPriceJsonString(String result){
		MaxPriceResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, MaxPriceResult.class);
		}
		return code;
	}
	/*返回 退款单申请提交*/
	public static RefundAddResult anysisRefundAddJsonString(String result){
		RefundAddResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, RefundAddResult.class);
		}
		return code;
	}
	/*返回 员工卡返回*/
	public static StaffcardResult anysisStaffCardListJsonString(String result){
		StaffcardResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, StaffcardResult.class);
		}
		return code;
	}
	
	/*返回 员工卡可用健身房返回*/
	public static EntGymResult anysisEmtGymListJsonString(String result){
		EntGymResult code=null;
		if (result != null && !"".equals(result)) {
			code = GsonUtils.getBean(result, EntGymResult.class);
		}
		return code;
	}
	
}
