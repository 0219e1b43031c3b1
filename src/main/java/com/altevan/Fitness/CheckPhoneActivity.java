/*
 * Checks a phone number with an SMS code before a new password can be set. onCreate reads the
 * "phone" extra, and init binds the views and registers a receiver that pulls a code from incoming
 * SMS and has the handler write it into the input. Tapping send posts the number to the server. A
 * ret of "0" makes the handler store the server's code, hide the send button and start a 60-second
 * countdown that brings it back. Submit compares the typed code with that stored code and opens
 * SetPwdActivity. When that screen returns, this one sets result 1114 and finishes.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.CodeResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak") 
public class CheckPhoneActivity extends Activity implements View.OnClickListener {
	private RelativeLayout submitrl,sendcoderl;//提交
	private LinearLayout repeatsendcodell;
	private TextView phonetv,sendtexttv,sendtimetv;
	private ImageView backiv;//返回键
	private ClearEditText checkcodetv;//验证码输入框
	private FinalHttp fh;
	/**
	 * Set by the getCode success callback before it posts message 1. The handler then reads
	 * cr.getData() from it, so both depend on this order.
	 */
	private CodeResult cr;

	private String phone;
	private String getcode_url = "/api/user/getvercode";//服务器地址
	/**
	 * Stays null until a send succeeds. Until then, code.equals(servicecode) in submit is false
	 * and submitting does nothing.
	 */
	private String servicecode;//服务器返回code
	/**
	 * Written by the SMS receiver just before it posts message 3, which copies it into
	 * checkcodetv.
	 */
	private String smscode;//短信中提取的code

	private TimeCount time;
	private IntentFilter filter2;//监听阅读短信
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		phone = getIntent().getStringExtra("phone");
		Log.e("checkphone", phone);
		init();
	}

	private void init() {
		fh = new FinalHttp();
		backiv = (ImageView)findViewById(R.id.back_backpwd);
		submitrl = (RelativeLayout)findViewById(R.id.check_submit);
		sendcoderl = (RelativeLayout)findViewById(R.id.check_send_code);
		repeatsendcodell = (LinearLayout)findViewById(R.id.check_send_code_repeat);
		phonetv = (TextView)findViewById(R.id.check_phone);
		sendtexttv = (TextView)findViewById(R.id.check_send_code_text_f);
		sendtimetv = (TextView)findViewById(R.id.check_send_code_time);
		checkcodetv = (ClearEditText)findViewById(R.id.check_code);
		
		backiv.setOnClickListener(this);
		submitrl.setOnClickListener(this);
		sendcoderl.setOnClickListener(this);
		
		phonetv.setText(phone);
		
	    filter2 = new IntentFilter();
	    filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
	    // Integer.MAX_VALUE is the highest priority for this ordered SMS broadcast, so this
	    // receiver is offered the message before lower-priority ones.
	    filter2.setPriority(Integer.MAX_VALUE);
	    smsReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	          Bundle bundle = intent.getExtras();
	          // "pdus" holds one raw PDU per message part. Each part is parsed and checked on its
	          // own, so a later part with a code overwrites smscode from an earlier one.
	          Object[] objs = (Object[]) bundle.get("pdus");
	          for (Object obj : objs) {
	            byte[] pdu = (byte[]) obj;
	            SmsMessage sms = SmsMessage.createFromPdu(pdu);
	            //短信内容
	            String message = sms.getMessageBody();
	            //短信发送发的电话号码
	            String from = sms.getOriginatingAddress();
	            // Messages with no sender address are skipped before any code extraction.
	            if (!TextUtils.isEmpty(from)) {
	              //提取验证码
	              String code = BaseUtil.patternCode(message);
	              if (!TextUtils.isEmpty(code)) {
	                smscode = code;
	                mhandler.sendEmptyMessage(3);
	              }
	            }
	          }
	        }
	      };
	      // Registered once per onCreate through init and matched by the single unregisterReceiver
	      // in onDestroy. Registering it anywhere else would break that pairing.
	      registerReceiver(smsReceiver, filter2);
	      BaseUtil.kentStart(this);
	}

	  private BroadcastReceiver smsReceiver;
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // Unregisters the receiver added in init so the instance no longer gets SMS broadcasts
	    // after it is destroyed.
	    unregisterReceiver(smsReceiver);
	  }
	  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_backpwd:
			BaseUtil.kentEnd(this);
			finish();
			break;
		case R.id.check_send_code:
			System.out.println(111111);
			getCode(phone);
			break;
		case R.id.check_submit:
			String code =checkcodetv.getText().toString();
			// The typed text must match the server's code exactly. A mismatch, or an input typed
			// before any successful send, does nothing and shows no message.
			if(code.equals(servicecode)){
				Intent it = new Intent(this,SetPwdActivity.class);
				it.putExtra("phone", phone);
				// Request code 1113 is checked in onActivityResult to recognize the password
				// screen's return.
				startActivityForResult(it, 1113);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"---"+resultCode+"---6003");
		// Any result from request 1113 is handled the same way, including a cancel. This screen
		// always reports 1114 to its caller and closes.
		if(requestCode == 1113 ){
			System.out.println(1113);
			Intent it = new Intent();
			setResult(1114,it);
			finish();
		}
	}
	
	/**
	 * Sends an asynchronous POST, and the callbacks report back on this activity. A ret of "0"
	 * goes to the handler as message 1. Any other ret shows the server's info text, and a network
	 * failure shows the image toast, leaving servicecode unchanged in both cases.
	 */
	public void getCode(String phone){
		String url = Constant.URL_PREFIX+ getcode_url;
		AjaxParams params = AfinalParams.getCodeParams(phone,"0");
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The whole response is converted to a string and parsed into a CodeResult before
				// its ret field is checked.
				cr = AnalysisJson.anysisCodeString(t.toString());
				if("0".equals(cr.getRet())){
					Message message = new Message();
					message.what = 1;
					mhandler.sendMessage(message);
				}else{
					ToastUtil.show(CheckPhoneActivity.this, cr.getInfo());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(CheckPhoneActivity.this);
			}
		});
	}
	
	// 1: 验证码已发送，开始倒计时；2: 倒计时结束，可重新发送；3: 填入短信验证码
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Saves the server's code for the submit check and makes the send button
				// unclickable while hidden.
				servicecode = cr.getData();
				sendcoderl.setVisibility(View.GONE);
				repeatsendcodell.setVisibility(View.VISIBLE);
				sendcoderl.setClickable(false);
				// Counts 60000 ms in 1000 ms steps. onTick shows the whole seconds left, and
				// onFinish posts message 2 to restore the send button.
				time = new TimeCount(60000, 1000);
				time.start();
			}else if(msg.what == 2){
				// After the first countdown the button label changes to "重新发送", and it stays that
				// way for later sends.
				sendtexttv.setText("重新发送");
				sendcoderl.setVisibility(View.VISIBLE);
				repeatsendcodell.setVisibility(View.GONE);
				sendcoderl.setClickable(true);
			}else if(msg.what == 3){
				checkcodetv.setText(smscode);
			}
		};
	};
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mhandler.sendEmptyMessage(2);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 59400 ms left shows "59秒" and 999 ms shows "0秒".
			sendtimetv.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
