/*
 * Confirms the signed-in user by SMS code before passing them on to bind a phone. The stored phone
 * number is read from BaseUtil.getUserinfo and shown. Send posts it to the code endpoint; a
 * success reply stores the returned code and starts a 60-second countdown, while an SMS receiver
 * registered in init fills the code field. Submit compares the trimmed input with the stored code
 * and, on a match, opens BindPhoneActivity for a result. Whatever that screen returns, this one
 * then closes. UI changes run through mhandler with the what codes 1 (sent), 2 (countdown over)
 * and 3 (SMS code).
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

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 确认是本人进入的界面
 * 
 */
@SuppressLint("HandlerLeak")
public class SafeActivity extends Activity implements View.OnClickListener {
	private String getcode_url = "/api/user/getvercode";
	private ImageView backiv;
	private RelativeLayout sendcoderl, submitrl;
	private FinalHttp fh;
	private CodeResult cr;
	private ClearEditText safecodetv;
	private TextView phonetv;
	private String phone;
	/**
	 * Set only when mhandler handles code 1. While it is null no input matches, so submit does
	 * nothing.
	 */
	private String servicecode;
	private TextView codetimetv, codetexttv;
	private TimeCount time;
	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;
	private String smscode;
	private LinearLayout repeatsendcodell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe);
		init();
	}

	private void init() {
		fh = new FinalHttp();
		HashMap<String, String> userinfomap = BaseUtil.getUserinfo();
		phone = userinfomap.get("phone");
		backiv = (ImageView) findViewById(R.id.back_safe);
		sendcoderl = (RelativeLayout) findViewById(R.id.safe_send_code);
		repeatsendcodell = (LinearLayout) findViewById(R.id.safe_send_code_repeat);
		submitrl = (RelativeLayout) findViewById(R.id.safe_submit);
		phonetv = (TextView) findViewById(R.id.safe_phone);
		phonetv.setText(userinfomap.get("phone"));
		codetimetv = (TextView) findViewById(R.id.safe_send_code_time);
		codetexttv = (TextView) findViewById(R.id.safe_send_code_text_f);
		safecodetv = (ClearEditText) findViewById(R.id.safe_code);

		backiv.setOnClickListener(this);
		submitrl.setOnClickListener(this);
		sendcoderl.setOnClickListener(this);
		// 注册短信监听
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority, so this receiver is ordered ahead of lower-priority receivers of the
		// same ordered broadcast.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					if (!TextUtils.isEmpty(from)) {
						// Extraction is delegated to BaseUtil.patternCode. A null or empty result
						// leaves the code field untouched.
						String code = BaseUtil.patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							smscode = code;
							mhandler.sendEmptyMessage(3);

						}
					}
				}
			}
		};
		// Unregistered in onDestroy. Registration and unregistration must stay paired across the
		// activity's life.
		registerReceiver(smsReceiver, filter2);
		BaseUtil.kentStart(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_safe:
			BaseUtil.kentEnd(this);
			finish();
			break;
		case R.id.safe_send_code:
			// There is no format check here, because the number comes from saved user info rather
			// than from typing.
			getCode(phone);
			break;
		case R.id.safe_submit:
			String code = safecodetv.getText().toString().trim();
			// A mismatch does nothing and shows no message. This includes any input entered before
			// a code has arrived.
			if (code.equals(servicecode)) {
				// 验证码相等 是本人操作
				Intent it = new Intent(SafeActivity.this, BindPhoneActivity.class);
				it.putExtra("phone", phone);
				// Request code 9002 is matched in onActivityResult.
				startActivityForResult(it, 9002);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9002) {
			// The result code and data are not checked, so backing out of the next screen also
			// closes this one.
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				servicecode = cr.getData();
				sendcoderl.setVisibility(View.GONE);
				repeatsendcodell.setVisibility(View.VISIBLE);
				sendcoderl.setClickable(false);
				// 60000 ms with 1000 ms ticks. onFinish then posts code 2, which shows the send
				// button again.
				time = new TimeCount(60000, 1000);
				time.start();
			} else if (msg.what == 2) {
				codetexttv.setText("重新发送");
				sendcoderl.setVisibility(View.VISIBLE);
				repeatsendcodell.setVisibility(View.GONE);
				sendcoderl.setClickable(true);
			} else if (msg.what == 3) {
				safecodetv.setText(smscode);
			}
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// 参数依次为总时长和计时的时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			mhandler.sendEmptyMessage(2);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 42300 ms left shows "42秒".
			codetimetv.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	public void getCode(String phone) {
		String url = Constant.URL_PREFIX + getcode_url;
		// The second argument is "0" here, where registration passes "1".
		AjaxParams params = AfinalParams.getCodeParams(phone, "0");
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				cr = AnalysisJson.anysisCodeString(t.toString());
				// Only ret 0 advances to the countdown. Any other reply shows the server's info
				// text.
				if ("0".equals(cr.getRet())) {
					Message message = new Message();
					message.what = 1;
					mhandler.sendMessage(message);
				} else {
					ToastUtil.showimagesign(SafeActivity.this, cr.getInfo());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(SafeActivity.this);
			}

		});
	}
}
