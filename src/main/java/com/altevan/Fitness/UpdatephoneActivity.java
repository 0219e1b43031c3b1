/*
 * Lets the signed-in user replace the phone number held in the profile map returned by
 * BaseUtil.getUserinfo. Tapping the code image checks the typed number and posts it to the
 * verification-code endpoint. The parsed reply is stored in cr, and a message to mhandler then
 * copies its data into servicecode. Submitting compares the typed code with servicecode and the
 * new number with the stored one, then posts both numbers with session cookies and saves the
 * successful reply to a local file. The code request must succeed before a submit can pass,
 * because servicecode stays null until then.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.CodeResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak")
public class UpdatephoneActivity extends Activity implements View.OnClickListener {

	private ImageView getcodebtn;
	private TextView submitbtn;
	private ClearEditText inputcodeet,inputnewphoneet;
	/**
	 * Profile values; the methods below read its "phone", "skey" and "phpsessionid" keys.
	 */
	private HashMap<String, String> userinfomap;
	private FinalHttp fh;
	private Handler mhandler;
	private CodeResult cr;
	private String getcode_url="/api/user/getvercode";
	/**
	 * Code returned by the server, set only from mhandler; null until a code request succeeds.
	 */
	private String servicecode;
	private String updateuserphone_url="/api/user/updatephone";
	/**
	 * File that BaseUtil.writeFile overwrites with the raw reply from a successful number update.
	 */
	private String filename = "lekauserinfo.txt";
	private ImageView backbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatephone);
		init();
	}

	public void init() {
		fh = new FinalHttp();
		userinfomap=BaseUtil.getUserinfo();
		backbtn = (ImageView) findViewById(R.id.backuser_phone);
		submitbtn = (TextView) findViewById(R.id.submitphone);
		getcodebtn = (ImageView) findViewById(R.id.getcode);
		inputcodeet = (ClearEditText) findViewById(R.id.inputcode);
		inputnewphoneet = (ClearEditText) findViewById(R.id.newphone);
		backbtn.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		getcodebtn.setOnClickListener(this);
		// Paired with the BaseUtil.kentEnd calls made when the user leaves through back or submit.
		BaseUtil.kentStart(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, so both the code request and the submit use whatever number is
		// typed at that moment.
		final String newphone = inputnewphoneet.getText().toString();;
		
		switch (v.getId()) {
		case R.id.backuser_phone:
			BaseUtil.kentEnd(this);
			finish();
			break;
		case R.id.submitphone:
			BaseUtil.kentEnd(this);
			String code = inputcodeet.getText().toString();
			// Both checks must pass, and a failure of either shows the wrong-code toast, even when
			// only the number is invalid. Before any code has arrived, servicecode is null and
			// String.equals(null) is false, so submit always fails.
			if(code.equals(servicecode)&&BaseUtil.isMobileNum(newphone)){
				// If the number equals the stored "phone" value, only a no-change toast is shown
				// and the activity stays open.
				if(newphone.equals(userinfomap.get("phone"))){
					ToastUtil.showimagesign(UpdatephoneActivity.this, "手机号没有变化");
				}else{
					updateUserPhone(userinfomap.get("phone"), newphone);
					// The activity finishes as soon as the request is queued, so the result toasts
					// from the callbacks use a finishing activity as their context.
					finish();
				}
			}else{
				ToastUtil.showimageweep(UpdatephoneActivity.this, "验证码不正确");
			}
			break;
		case R.id.getcode:
			if(BaseUtil.isMobileNum(newphone)){
				getCode(newphone);
				// A new handler is built on the main thread on every valid tap, replacing any
				// earlier one. It stores the server code only when message 1 arrives and cr still
				// reports ret "0".
				mhandler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							if("0".equals(cr.getRet())){
								servicecode=cr.getData();
							}
						}
					
					
					}
					
				};
			}else{
				ToastUtil.showimageweep(UpdatephoneActivity.this, "输入的手机号不正确");
			}
			break;
		default:
			break;
		}
	}
	public void getCode(String phone){
		String url = Constant.URL_PREFIX+getcode_url;
		AjaxParams params = AfinalParams.getCodeParams(phone,"0");
		fh.post(url, params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// cr is shared with mhandler, which reads it when message 1 is delivered.
				cr = AnalysisJson.anysisCodeString(t.toString());
				if ("0".equals(cr.getRet())) {
					Message message = new Message();
					message.what = 1;
					// servicecode is not set here; it is set through mhandler, on the thread that
					// created the handler.
					mhandler.sendMessage(message);
				}else{
					// When ret is not "0", the server's info text is shown and servicecode keeps
					// its previous value.
					ToastUtil.showimagesign(UpdatephoneActivity.this, cr.getInfo());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);	
				ToastUtil.showimage(UpdatephoneActivity.this);
			}
		});
	}
	public void updateUserPhone(String oldphone,String phone){
		String url =Constant.URL_PREFIX+ updateuserphone_url;
		// skey is sent twice: as a form parameter and again in the cookie header below.
		AjaxParams params=AfinalParams.updatePhoneParams(oldphone, phone,userinfomap.get("skey"));
		// The header is added to the shared FinalHttp instance, so it also goes out with every
		// later request made through fh.
		fh.addHeader("Cookie", "PHPSESSID=" + userinfomap.get("phpsessionid")
				+ ";skey=" +userinfomap.get("skey")
				+ ";toh5from=lekaapp;expires=86400*10000;domain=api.gymapp.example;path=/;");
		fh.post(url, params,new AjaxCallBack<Object>() {
	
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if("0".equals(AnalysisJson.anysisUserList(t.toString()).getRet())){
						// Success needs both ret "0" and a successful local write; if the write
						// fails, the user sees the failure toast even though the server accepted
						// the change.
						if (BaseUtil.writeFile(t.toString(), filename)){
							ToastUtil.showimagesecc(UpdatephoneActivity.this, "修改手机号码成功");
						}else{
							ToastUtil.showimageweep(UpdatephoneActivity.this, "修改手机号码失败");
						}
					}else{
						ToastUtil.showimageweep(UpdatephoneActivity.this, "修改手机号码失败");
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);	
					ToastUtil.showimage(UpdatephoneActivity.this);
				}
			});
		
	}

}
