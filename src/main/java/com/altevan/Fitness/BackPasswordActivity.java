/*
 * First step of password recovery. The typed phone number is checked locally with
 * BaseUtil.isMobileNum and then posted to the checkregist endpoint. A ret of "0" opens
 * CheckPhoneActivity with the number and request code 1114, and any other ret shows an
 * unregistered-number toast. When that activity returns, this screen finishes too, so the user
 * does not come back to it.
 */
package com.altevan.Fitness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 忘记密码界面 BackPasswordActivity.java
 */
public class BackPasswordActivity extends Activity implements View.OnClickListener {
	
	
    /**
     * Set at submit time and read later by the asynchronous callback, which forwards it to
     * CheckPhoneActivity.
     */
    String phone ;
	private ClearEditText phoneet = null;
	private RelativeLayout submitrl = null;
	private ImageView backiv = null;
	private String checkregist_url = "/api/user/checkregist";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backpwd);
		init();
		
	}

	private void init() {
		backiv = (ImageView) findViewById(R.id.back_login);
		phoneet = (ClearEditText) findViewById(R.id.backpwd_phone);
		// Number-only input type so the keyboard offers digits.
		phoneet.setInputType(InputType.TYPE_CLASS_NUMBER);
		submitrl = (RelativeLayout) findViewById(R.id.backpwd_submit);

		backiv.setOnClickListener(this);
		submitrl.setOnClickListener(this);
		
		BaseUtil.kentStart(BackPasswordActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login:
			finish();
			BaseUtil.kentEnd(BackPasswordActivity.this);
			break;
		case R.id.backpwd_submit:
			// Taken without trimming, so surrounding spaces reach isMobileNum as typed.
			phone = phoneet.getText().toString();
			if(BaseUtil.isMobileNum(phone)){
				checkregist();	//检查手机号是否存在
			}else{
				ToastUtil.show(BackPasswordActivity.this, "手机号错误");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 检查手机号是否存在
	 */
	public void checkregist(){
		
		// Builds the form parameters from the phone captured at submit time.
		AjaxParams params = AfinalParams.checkregist(phone);
		String url = Constant.URL_PREFIX + checkregist_url;
		FinalHttp fh = new FinalHttp();
		// The callback runs after the response arrives; on failure only the superclass method
		// runs, so the user sees no message.
		fh.post(url, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Only ret "0" counts as a registered number; any other value, including a parse
				// result with a different code, shows the unregistered toast.
				if("0".equals(AnalysisJson.anysisUserList(t.toString()).getRet())){
					Intent it = new Intent(BackPasswordActivity.this, CheckPhoneActivity.class);
					it.putExtra("phone", phone);
					startActivityForResult(it, 1114);
				}else{
					ToastUtil.showimageweep(BackPasswordActivity.this, "手机号未注册");
				}
				
			
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for request 1114 closes this screen, including a back press in
		// CheckPhoneActivity.
		if(requestCode==1114){
			finish();
		}
	}
}
