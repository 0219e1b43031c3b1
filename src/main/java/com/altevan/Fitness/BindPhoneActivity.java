/*
 * Changes the user's bound phone number in two steps: request an SMS code, then submit it with the
 * new number. getCode posts to the getvercode endpoint, and on ret "0" handler message 1 stores
 * the returned code in servicecode and starts a 60-second countdown. The countdown hides the send
 * button until message 2 restores it. An SMS receiver registered in init and removed in onDestroy
 * pulls a code out of incoming messages with BaseUtil.patternCode and fills the code field through
 * message 3. On submit the typed code is compared locally with servicecode, then updateUserPhone
 * runs on a background thread and reports back through message 4 (response received) or 5
 * (failure), so all view changes happen in the handler.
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
import com.altevan.Fitness.model.UserResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 修改绑定手机界面
 */
@SuppressLint("HandlerLeak")
public class BindPhoneActivity extends Activity implements View.OnClickListener {

	private ImageView backiv = null;
	private RelativeLayout sendcoderl = null;
	private RelativeLayout submitrl = null;
	private ClearEditText phonetv = null;
	private ClearEditText safecodetv = null;
	private LinearLayout repeatsendcodell = null;
	private TextView codetimetv = null;
	private TextView codetexttv = null;	//重新发送验证码倒计时界面

	/**
	 * A new timer is created on every successful code request.
	 */
	private TimeCount time = null;	//短信倒计时
	/**
	 * Null until the first successful getCode; code.equals(null) is false, so submitting before a
	 * code arrives is rejected.
	 */
	private String servicecode = null;
	private String smscode = null;		//短信自动读取验证码
	/**
	 * Written by the getCode callback and read by handler message 1, so message 1 must only be
	 * sent after that callback has set it.
	 */
	private CodeResult cr = null;
	/**
	 * Written on the background thread in updateUserPhone before message 4 is sent; the handler
	 * parses it again and saves it on success.
	 */
	private String userresult = null;	//接口返回的信息
	private String getcode_url = "/api/user/getvercode";	//获取验证码的url
	private String updateuserphone_url = "/api/user/updatephone";	//修改绑定手机的url
	/**
	 * Loaded in init and reloaded in updateUserPhone; read for the "phone", "phpsessionid" and
	 * "skey" entries.
	 */
	private HashMap<String, String> userinfomap = null;	//用户信息的map
	private String filename = "lekauserinfo.txt";	//用户信息文件
	/**
	 * Receives the joined text phpsessionid|skey|leka_userinfo after a successful update.
	 */
	private String cookie_path = "cookie_path.txt";	//cookie文件
	private FinalHttp fh = null;	//网络请求
	
	private IntentFilter filter2 = null;	//广播接收者用于获取自动短信的验证码
	private BroadcastReceiver smsReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone);
		init();

	}

	private void init() {
		fh = new FinalHttp();
		userinfomap = BaseUtil.getUserinfo();
		backiv = (ImageView) findViewById(R.id.back_bind);
		sendcoderl = (RelativeLayout) findViewById(R.id.bind_send_code);
		submitrl = (RelativeLayout) findViewById(R.id.bind_submit);

		phonetv = (ClearEditText) findViewById(R.id.bind_phone);
		phonetv.setInputType(InputType.TYPE_CLASS_NUMBER);

		repeatsendcodell = (LinearLayout) findViewById(R.id.bind_send_code_repeat);
		codetimetv = (TextView) findViewById(R.id.bind_send_code_time);
		codetexttv = (TextView) findViewById(R.id.bind_send_code_text_f);

		safecodetv = (ClearEditText) findViewById(R.id.bind_code);

		backiv.setOnClickListener(this);
		submitrl.setOnClickListener(this);
		sendcoderl.setOnClickListener(this);

		// 设置短信过滤器
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE requests the highest delivery priority among receivers of this ordered
		// broadcast.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "pdus" extra holds one byte array per message part, and each part is parsed
				// on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					// Parts with an empty sender are skipped; each part that yields a code
					// overwrites smscode, so the last match wins.
					if (!TextUtils.isEmpty(from)) {
						String code = BaseUtil.patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							smscode = code;
							// The handler copies smscode into the code field.
							mhandler.sendEmptyMessage(3);
						}
					}
				}
			}
		};
		// 注册短信广播
		registerReceiver(smsReceiver, filter2);
		
		BaseUtil.kentStart(BindPhoneActivity.this);
	}

	@Override
	public void onClick(View v) {
		// Read and trimmed once per click; the send-code branch passes it on without a local
		// format check.
		String phone = phonetv.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_bind:
			BaseUtil.kentEnd(BindPhoneActivity.this);
			finish();
			break;
		case R.id.bind_send_code:
			getCode(phone);
			break;
		case R.id.bind_submit:
			BaseUtil.kentEnd(BindPhoneActivity.this);
			String code = safecodetv.getText().toString();
			// Both the code match and the phone format are checked here, so a bad number produces
			// the same incorrect-code toast as a wrong code.
			if (code.equals(servicecode)&&BaseUtil.isMobileNum(phone)) {
				// Submitting the already bound number stops here without any network call.
				if(phone.equals(userinfomap.get("phone"))){	//判断输入的手机号是否是与用户之前的手机号一样
					ToastUtil.showimageweep(BindPhoneActivity.this, "手机号没有变化");
					return;
				}
				// The network call runs off the main thread; updateUserPhone reports only through
				// mhandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String phone = phonetv.getText().toString().trim();
						// Sends the stored old number together with the newly typed one.
						updateUserPhone(userinfomap.get("phone"), phone);
					}
				}).start();
			} else {
				ToastUtil.show(BindPhoneActivity.this, "验证码不正确");
			}
			break;
		default:
			break;
		}
	}

	public void getCode(String phone) {
		String url = Constant.URL_PREFIX + getcode_url;
		AjaxParams params = AfinalParams.getCodeParams(phone, "0");
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				cr = AnalysisJson.anysisCodeString(t.toString());
				// ret "0" posts message 1, which reads cr; any other ret shows the server's info
				// text.
				if ("0".equals(cr.getRet())) {
					Message message = new Message();
					message.what = 1;
					mhandler.sendMessage(message);
				} else {
					ToastUtil.show(BindPhoneActivity.this, cr.getInfo());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(BindPhoneActivity.this);
			}

		});

	}

	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				servicecode = cr.getData();	//自己本地保存后台发送来的验证码
				sendcoderl.setVisibility(View.GONE);
				repeatsendcodell.setVisibility(View.VISIBLE);
				// The button stays unclickable until the countdown's message 2 re-enables it, so
				// only one request runs per 60 seconds.
				sendcoderl.setClickable(false);	//点击一次之后不可重复点击
				// 60000 ms in total with a tick every 1000 ms.
				time = new TimeCount(60000, 1000);
				time.start();
			} else if (msg.what == 2) {
				// After the countdown the send button returns with the resend label.
				codetexttv.setText("重新发送");
				sendcoderl.setVisibility(View.VISIBLE);
				repeatsendcodell.setVisibility(View.GONE);
				sendcoderl.setClickable(true);	//点击倒计时结束之后设置可点击
			} else if (msg.what == 3) {
				safecodetv.setText(smscode);
			} else if(msg.what == 4){
				// Message 4 parses the stored response; on ret "0" the raw response overwrites the
				// user info file and result code 9002 is returned to the caller.
				UserResult ur = AnalysisJson
						.anysisUserList(userresult);
				if ("0".equals(ur.getRet())) {
					BaseUtil.writeFile(userresult, filename);
					ToastUtil.showimagesecc(BindPhoneActivity.this, "绑定手机号成功");
					Intent it = new Intent();	//返回个人信息界面
					setResult(9002, it);
					finish();
				} else {
					ToastUtil.showimageweep(BindPhoneActivity.this, ur.getInfo());
				}
			} else if (msg.what == 5) {
				ToastUtil.showimage(BindPhoneActivity.this);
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
			// Integer division drops the fraction, e.g. 59400 ms shows 59秒.
			codetimetv.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	/**
	 * 界面关闭后不再接收广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in init; without it the receiver would stay registered
		// after the screen closes.
		unregisterReceiver(smsReceiver);
	}

	// 修改手机号码

	public void updateUserPhone(String oldphone, String phone) {
		String url = Constant.URL_PREFIX + updateuserphone_url;

		// Reloaded so the session values in the header are the latest ones on file.
		userinfomap = BaseUtil.getUserinfo();
		HttpPost httpPost = new HttpPost(url);
		// Example header: phpsessionid "abc" and skey "xyz" give "PHPSESSID=abc;skey=xyz;".
		httpPost.addHeader(
				"Cookie",
				"PHPSESSID=" + userinfomap.get("phpsessionid") + ";skey="
						+ userinfomap.get("skey") + ";");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", oldphone));
		params.add(new BasicNameValuePair("newphone", phone));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// A fresh client per call, so its cookie store holds only cookies from this exchange.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 发送请求并等待响应
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				userresult = EntityUtils.toString(httpResponse.getEntity());	
				//解析返回的json数据
				UserResult ur = AnalysisJson
						.anysisUserList(userresult);
				// Cookies are saved only on ret "0", but message 4 is sent either way so the
				// handler can show the server's info text.
				if ("0".equals(ur.getRet())) {
          
					// 获取cookie，并持久化保存 PHPSESSID，skey这样的信息
					List<Cookie> cookies = httpClient.getCookieStore()
							.getCookies();
					String skey = "";
					String leka_userinfo = "";
					// Cookie order does not matter: the file is written as soon as both skey and
					// leka_userinfo have been seen, e.g. at the third item of [skey, other,
					// leka_userinfo]. If either is missing, nothing is written.
					for (int i = 0; i < cookies.size(); i++) {
						if ("skey".equals(cookies.get(i).getName())) {
							skey = cookies.get(i).getValue();
						}
						if ("leka_userinfo".equals(cookies.get(i).getName())) {
							leka_userinfo = cookies.get(i).getValue();
						}
						if (!"".equals(skey) && !"".equals(leka_userinfo)) {
							String str_cookie = userinfomap.get("phpsessionid")
									+ "|" + skey + "|" + leka_userinfo;
							BaseUtil.writeFile(str_cookie, cookie_path);
							break;
						}
					}
				} 
				mhandler.sendMessage(mhandler.obtainMessage(4));
			} else {
				mhandler.sendMessage(mhandler.obtainMessage(5));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mhandler.sendMessage(mhandler.obtainMessage(5));
		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendMessage(mhandler.obtainMessage(5));
		}
	}
}
