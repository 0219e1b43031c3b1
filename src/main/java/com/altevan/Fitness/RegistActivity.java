/*
 * Signs up a new account by phone number. Tapping send posts the number to the code endpoint. A
 * success reply stores the returned code and swaps the send button for a 60-second countdown,
 * while an SMS receiver fills the code field from any incoming message holding a four-digit run.
 * Submit checks the phone, compares the typed code with the stored one and requires two matching
 * non-empty passwords, then posts both MD5 digests to the registration endpoint and closes on
 * success. Network callbacks, the timer and the receiver all hand UI work to mhandler through the
 * what codes 1, 2 and 3.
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
import android.text.InputType;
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
import com.altevan.Fitness.util.CodeUtils;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册界面
 * 
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	private TimeCount time;
	private ImageView backiv;
	private RelativeLayout submitrl;
	private RelativeLayout sendcoderl;
	private LinearLayout repeatsendcodell;
	/**
	 * Code from the last successful send reply, set when mhandler handles code 1. It stays null
	 * until then, so submit fails the code check, because a String never equals null.
	 */
	private String servicecode;
	private TextView sendcodetv;
	private TextView sendcodetimetv;
	private ClearEditText phoneet, vccodeet, pwdet1, pwdet2;
	private String getcode_url = "/api/user/getvercode";
	private String reg_url = "/api/user/addUser";
	private CodeResult cr;
	private FinalHttp fh;
	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;
	/**
	 * Latest code pulled from an SMS. The receiver writes it just before posting code 3, and it is
	 * read when that message is handled.
	 */
	private String smscode;
	String device_token;
	/**
	 * Matches a run of exactly four digits with no digit on either side. In "code 4821, 10 min" it
	 * finds 4821, while "123456" yields nothing.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		init();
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
					// Messages with no sender address are skipped. Every matching PDU overwrites
					// smscode, so the field ends up with the last code found in the batch.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							smscode = code;
							mhandler.sendEmptyMessage(3);
						}
					}
				}
			}
		};
		// Paired with the unregister in onDestroy, so the receiver stays active for the whole life
		// of the activity.
		registerReceiver(smsReceiver, filter2);
	}

	public void init() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();
		// This registration id is sent twice in the register request.
		device_token = UmengRegistrar.getRegistrationId(this);
		fh = new FinalHttp();
		backiv = (ImageView) findViewById(R.id.back_reg);
		submitrl = (RelativeLayout) findViewById(R.id.reg_submit);
		sendcoderl = (RelativeLayout) findViewById(R.id.reg_send_code);
		repeatsendcodell = (LinearLayout) findViewById(R.id.reg_send_code_repeat);
		phoneet = (ClearEditText) findViewById(R.id.reg_phone);
		phoneet.setInputType(InputType.TYPE_CLASS_NUMBER);
		vccodeet = (ClearEditText) findViewById(R.id.reg_code);
		pwdet1 = (ClearEditText) findViewById(R.id.reg_pwd);
		pwdet2 = (ClearEditText) findViewById(R.id.reg_repeatpwd);
		sendcodetv = (TextView) findViewById(R.id.send_code_text_f);
		sendcodetimetv = (TextView) findViewById(R.id.send_code_time);

		backiv.setOnClickListener(this);
		submitrl.setOnClickListener(this);
		sendcoderl.setOnClickListener(this);
		BaseUtil.kentStart(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_reg:
			BaseUtil.kentEnd(this);
			finish();
			break;
		case R.id.reg_submit:
			BaseUtil.kentEnd(this);
			String phone = phoneet.getText().toString();
			String code = vccodeet.getText().toString();
			String pwd = pwdet1.getText().toString();
			String repeatpwd = pwdet2.getText().toString();
			// The checks run in this order and stop at the first failure, each with its own toast.
			// The request is sent only when all of them pass.
			if (BaseUtil.isMobileNum(phone)) {
				if (code.equals(servicecode)) {
					if (!"".equals(pwd) && !"".equals(repeatpwd)) {
						if (pwd.equals(repeatpwd)) {
							// Both entries are hashed, so the request carries digests rather than
							// the typed text.
							registUser(phone, CodeUtils.md5(pwd), CodeUtils.md5(repeatpwd));
						} else {
							ToastUtil.showimageweep(RegistActivity.this, "两次密码不相同");
						}
					} else {
						ToastUtil.showimageweep(RegistActivity.this, "密码不能为空");
					}
				} else {
					ToastUtil.showimageweep(RegistActivity.this, "验证码不正确");
				}
			} else {
				ToastUtil.showimageweep(RegistActivity.this, "输入正确手机号");
			}
			break;
		case R.id.reg_send_code:
			String phonecode = phoneet.getText().toString();
			if (BaseUtil.isMobileNum(phonecode)) {
				getCode(phonecode);
			} else {
				ToastUtil.showimageweep(RegistActivity.this, "手机号不正确");
			}
			break;

		default:
			break;
		}

	}

	public void getCode(String phone) {
		String url = Constant.URL_PREFIX + getcode_url;
		AjaxParams params = AfinalParams.getCodeParams(phone, "1");
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				cr = AnalysisJson.anysisCodeString(t.toString());
				// Reply codes: 0 moves on to the countdown through mhandler, and 3, 2 and 1 each
				// show a toast. Any other value is ignored silently.
				if ("0".equals(cr.getRet())) {
					// cr is assigned before this message is sent, so handling code 1 reads this
					// reply's data.
					Message message = new Message();
					message.what = 1;
					mhandler.sendMessage(message);
				} else if ("3".equals(cr.getRet())) {
					ToastUtil.showimageweep(RegistActivity.this, "手机号已注册");
				} else if ("2".equals(cr.getRet())) {
					ToastUtil.showimageweep(RegistActivity.this, "验证码60s发送一次，请稍后");
				} else if ("1".equals(cr.getRet())) {
					ToastUtil.showimageweep(RegistActivity.this, "验证码发送失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(RegistActivity.this);
			}

		});
	}

	public void registUser(String phone, String pwd, String pwdrepeat) {
		String url = Constant.URL_PREFIX + reg_url;
		AjaxParams params = AfinalParams.getRegistParams(phone, pwd, pwdrepeat, device_token, device_token, Constant.APP_VERSION, "2");
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(RegistActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				// The body is parsed again below for the error text. A ret of 0 shows success and
				// closes the screen.
				if ("0".equals(AnalysisJson.anysisUserList(t.toString()).getRet())) {
					ToastUtil.showimagesimler(RegistActivity.this, "注册成功");
					finish();
				}else {
					ToastUtil.showimageweep(RegistActivity.this,AnalysisJson.anysisUserList(t.toString()).getInfo());
				}
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				servicecode = cr.getData();
				repeatsendcodell.setVisibility(View.VISIBLE);
				sendcoderl.setVisibility(View.GONE);
				sendcoderl.setClickable(false);
				// 60000 ms in total with 1000 ms ticks gives about sixty onTick calls, after which
				// onFinish posts code 2 to bring back the send button.
				time = new TimeCount(60000, 1000);
				time.start();
			} else if (msg.what == 2) {
				sendcodetv.setText("重新发送");
				repeatsendcodell.setVisibility(View.GONE);
				sendcoderl.setVisibility(View.VISIBLE);
				sendcoderl.setClickable(true);
			} else if (msg.what == 3) {
				vccodeet.setText(smscode);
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
			// Integer division truncates, so 59800 ms left shows "59秒".
			sendcodetimetv.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	private String patternCode(String patternContent) {
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			// find returns only the first match. Returning null tells the caller there is no code,
			// and the caller then skips the message.
			if (matcher.find()) {
				return matcher.group();
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}
}
