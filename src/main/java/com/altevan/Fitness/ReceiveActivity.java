/*
 * Lets the user type a code and claim a card with it. On submit, the typed code and the stored
 * user phone are posted to the enterprise card endpoint, and a toast reports the server's answer.
 * An empty field is rejected locally and no request is made.
 */
package com.altevan.Fitness;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.PublicReuslt;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.view.ClearEditText;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReceiveActivity extends Activity implements View.OnClickListener {
	private FinalHttp fh;
	private RelativeLayout backrl, submitrl;
	private ClearEditText receiveet;
	String phone;
	private PublicReuslt pr;
	private HashMap<String, String> userinfomap;
	/**
	 * This is only the path; getEntStaffCard puts Constant.URL_PREFIX in front of it.
	 */
	private String entstaff_url = "/api/enterprise/getUserCodeCard";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive);
		init();
	}
	private void init(){
		fh = BaseUtil.getfh(this);
		userinfomap = BaseUtil.getUserinfo();
		// The phone is read once, when the screen starts, so every later submit sends the same
		// value.
		phone = userinfomap.get("phone");
		backrl = (RelativeLayout) findViewById(R.id.back_receive);
		submitrl = (RelativeLayout) findViewById(R.id.receive_submit);
		receiveet = (ClearEditText) findViewById(R.id.receive_num);
		backrl.setOnClickListener(this);
		submitrl.setOnClickListener(this);
	}
	public void getEntStaffCard(String phone,String entcode) {
		AjaxParams params = AfinalParams.getEntStaffParams(phone, entcode,Constant.APP_VERSION);
		String url = Constant.URL_PREFIX + entstaff_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				pr = AnalysisJson
						.anysisPublicJsonString(t.toString());
				// Only a ret of "0" counts as success; any other value shows the invalid-code
				// toast.
				if("0".equals(pr.getRet())){
					ToastUtil.showimagesecc(ReceiveActivity.this,"领取成功");
				}else{
					ToastUtil.showimageweep(ReceiveActivity.this,"无效优惠码");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network or HTTP failures show the generic image toast instead of the
				// invalid-code message.
				ToastUtil.showimage(ReceiveActivity.this);
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_receive:
			finish();
			break;
		case R.id.receive_submit:
			// This is recorded on every submit tap, before the code is checked.
			new UserAction(this, "7", "8");
			 String code = receiveet.getText().toString();
			 // Only the empty string is rejected here; input made only of spaces is still sent.
			 if(!"".equals(code)){
				getEntStaffCard(phone,code);
			 }else{
				 ToastUtil.showimageweep(ReceiveActivity.this,"无效优惠码");
			 }
			break;
		}
	}
}
