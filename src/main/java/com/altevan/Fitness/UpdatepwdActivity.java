/*
 * Changes the user's password after two local checks. The typed old password, MD5-hashed by
 * CodeUtils, must equal the stored "password" value, and the new password must match its repeat.
 * The request then runs on a background thread through Apache DefaultHttpClient, posting the phone
 * and the hashed old and new passwords with session cookies. The reply is kept in userresult, and
 * on success the new skey and leka_userinfo cookies are saved to cookie_path. The worker then
 * signals mHandler, which on the main thread writes the reply to the user info file and shows the
 * result.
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
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.CodeUtils;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UpdatepwdActivity extends Activity implements View.OnClickListener {

	private TextView submitbtn;
	private ClearEditText inputoldpwdet, inputnewpwdet, inputrepeatpwdet;
	/**
	 * Set by the worker thread before message 1 is sent, then read by mHandler on the main thread.
	 */
	private String userresult;
	private HashMap<String, String> userinfomap;

	/**
	 * phone and oldpwd are captured once in onCreate; oldpwd is the stored hash that the typed old
	 * password is compared against.
	 */
	private String phone, oldpwd;
	private String oldpwdet,newpwdet;
	private String updateuserpwd_url = "/api/user/updateuserinfo";
	private String filename = "lekauserinfo.txt";
	/**
	 * Receives "phpsessionid|skey|leka_userinfo" after a successful change.
	 */
	private String cookie_path = "cookie_path.txt";
	private ImageView backbtn;
	/**
	 * Message 1 means an HTTP 200 reply was read into userresult, and ret is checked again here.
	 * Message 2 means a non-200 status or an I/O failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A 200 reply whose ret is not "0" lands here and shows the failure toast; the
				// file is left untouched.
				if ("0".equals(AnalysisJson.anysisUserList(userresult).getRet())) {
					BaseUtil.writeFile(userresult, filename);
					ToastUtil.showimagesecc(UpdatepwdActivity.this,"修改密码成功");
				} else {
					ToastUtil.showimageweep(UpdatepwdActivity.this, "修改密码失败");
				}
			} else if (msg.what == 2) {
				ToastUtil.showimage(UpdatepwdActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		userinfomap = BaseUtil.getUserinfo();
		oldpwd = userinfomap.get("password");
		phone = userinfomap.get("phone");
		init();
	}

	public void init() {
		// The profile is reloaded here, but phone and oldpwd keep the values read in onCreate.
		userinfomap = BaseUtil.getUserinfo();
		backbtn = (ImageView) findViewById(R.id.backuser_pwd);
		submitbtn = (TextView) findViewById(R.id.pwd_submit);
		inputoldpwdet = (ClearEditText) findViewById(R.id.oldpwd);
		inputnewpwdet = (ClearEditText) findViewById(R.id.newpwd);
		inputrepeatpwdet = (ClearEditText) findViewById(R.id.repeatpwd);
		backbtn.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		BaseUtil.kentStart(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backuser_pwd:
			BaseUtil.kentEnd(this);
			finish();
			break;
		case R.id.pwd_submit:
			BaseUtil.kentEnd(this);
				oldpwdet = inputoldpwdet.getText().toString();
				newpwdet = inputnewpwdet.getText().toString();
				String repeatpwdet = inputrepeatpwdet.getText().toString();
				// The stored password is compared as a hash. For example, if the stored value is
				// the MD5 of "abc", typing "abc" passes, while an empty field passes only if the
				// stored value is the hash of the empty string.
				if (CodeUtils.md5(oldpwdet).equals(oldpwd)) {
					if (newpwdet.equals(repeatpwdet)) {
						// HttpClient.execute blocks, and Android disallows network calls on the
						// main thread, so the request runs on a fresh thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								updateUserPwd(phone, CodeUtils.md5(oldpwdet),
										CodeUtils.md5(newpwdet));
								// The activity closes only after the request returns. The mHandler
								// toasts posted just before still use this activity as their
								// context.
								UpdatepwdActivity.this.finish();
							}
						}).start();

					} else {
						ToastUtil.showimagesign(UpdatepwdActivity.this, "两次密码不一致");
					}
				} else {
					ToastUtil.showimageweep(UpdatepwdActivity.this, "原始密码错误");
				}
			break;
		default:
			break;
		}
	}

	public void updateUserPwd(String phone, String oldpwd, String pwd) {

		String url = Constant.URL_PREFIX + updateuserpwd_url;
		// The profile is reread so the cookie header carries the latest session id and skey.
		userinfomap = BaseUtil.getUserinfo();
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Cookie", "PHPSESSID="
				+ userinfomap.get("phpsessionid") + ";" + "skey="
				+ userinfomap.get("skey") + ";");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password_old", oldpwd));
		params.add(new BasicNameValuePair("password", pwd));
		try {
			// UTF-8 form encoding; an unsupported-encoding error is an IOException and ends up in
			// the catch below.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is read only for status 200; any other status sends message 2 without
			// parsing.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				userresult = EntityUtils.toString(httpResponse.getEntity());
				if ("0".equals(AnalysisJson.anysisUserList(userresult).getRet())) {
					List<Cookie> cookies = httpClient.getCookieStore()
							.getCookies();
					// Empty strings mark "not found yet"; a cookie whose value is empty never
					// counts as found.
					String skey = "";
					String leka_userinfo = "";
					for (int i = 0; i < cookies.size(); i++) {
						if ("skey".equals(cookies.get(i).getName())) {
							skey = cookies.get(i).getValue();
						}
						if ("leka_userinfo".equals(cookies.get(i).getName())) {
							leka_userinfo = cookies.get(i).getValue();
						}
						// The file is written once, as soon as both cookies have been seen, and
						// then the loop stops. For example, with the cookies [skey, other,
						// leka_userinfo], the write happens on the third pass. If either cookie is
						// absent, nothing is written.
						if (!("".equals(skey))&&!("".equals(leka_userinfo))){
							String str_cookie=userinfomap.get("phpsessionid")+"|"+skey+"|"+leka_userinfo;
							BaseUtil.writeFile(str_cookie, cookie_path);
							break;
						}
					}
				}
				// Sent for every 200 reply, whether or not ret was "0"; mHandler decides between
				// the success and failure toasts.
				mHandler.sendMessage(mHandler.obtainMessage(1));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(2));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(2));
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(2));
		}

	}

}
