/*
 * Resets the password for the phone number passed in the starting intent. Submit checks that both
 * fields are equal, then runs updateUserPwd on a new thread. That method posts the MD5 digest with
 * a blocking HTTP client, keeps the body in userresult and saves session cookies when the reply
 * succeeds. It then signals mHandler with what 4 (HTTP 200) or 5 (other status or I/O error). On
 * the main thread, the handler re-parses the body and either saves it to filename, returns result
 * 1113 and closes, or shows the server's error.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.UserResult;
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
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 重置密码界面
 * 
 */
public class SetPwdActivity extends Activity implements View.OnClickListener {
	private ImageView backiv;
	private RelativeLayout submitrl;
	private ClearEditText pwdet, repeatet;
	private String phone;
	/**
	 * Raw response body. The worker thread writes it before posting what 4, and the handler reads
	 * it.
	 */
	private String userresult;
	private HashMap<String, String> userinfomap;
	private String updateuserpwd_url = "/api/user/resetpassword";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpwd);
		phone = getIntent().getStringExtra("phone");
		init();
	}

	private void init() {
		backiv = (ImageView) findViewById(R.id.back_checkpwd);
		submitrl = (RelativeLayout) findViewById(R.id.setpwd_submit);
		pwdet = (ClearEditText) findViewById(R.id.set_pwd);
		repeatet = (ClearEditText) findViewById(R.id.set_repeatpwd);

		backiv.setOnClickListener(this);
		submitrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_checkpwd:
			finish();
			break;
		case R.id.setpwd_submit:
			String pwd = pwdet.getText().toString();
			String repwd = repeatet.getText().toString();
			// Equality is the only check, so two empty fields also pass.
			if (pwd.equals(repwd)) {
				// 修改服务器密码
				new Thread(new Runnable() {
					@Override
					public void run() {
						String pwd = pwdet.getText().toString();
						// updateUserPwd blocks on the network, so it has to stay off the main
						// thread.
						updateUserPwd(phone, CodeUtils.md5(pwd));
					}
				}).start();
			} else {
				ToastUtil.show(this, "两次密码不相同");
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				UserResult ur = AnalysisJson.anysisUserList(userresult);
				if ("0".equals(ur.getRet())) {
					System.out.println("set success");
					ToastUtil.showimagesecc(SetPwdActivity.this, "重置密码成功");
					// filename is declared below the handler, but it is read only when a message
					// arrives, after all field initializers have run.
					BaseUtil.writeFile(userresult, filename);
					Intent it = new Intent();
					// Result code 1113 is returned to the caller only on this success path.
					setResult(1113, it);
					finish();
				} else {
					ToastUtil.showimageweep(SetPwdActivity.this, ur.getInfo());
				}
			} else if (msg.what == 5) {
				ToastUtil.showimage(SetPwdActivity.this);
			}
		}
	};
	private String filename = "lekauserinfo.txt"; // 保存信息的文件名字
	private String cookie_path = "cookie_path.txt";

	public void updateUserPwd(String phone, String password) {
		String url = Constant.URL_PREFIX + updateuserpwd_url;
		HttpPost httpPost = new HttpPost(url);
		// Supplies phpsessionid for the cookie string built below.
		userinfomap = BaseUtil.getUserinfo();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200 goes straight to what 5 without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				userresult = EntityUtils.toString(httpResponse.getEntity());
				if ("0".equals(AnalysisJson.anysisUserList(userresult).getRet())) {
					// 拿到cookiestore对象，循环所有的cookie对象，找到skey和leka_userinfo字段
					CookieStore mCookieStore = httpClient.getCookieStore();
					List<Cookie> cookies = mCookieStore.getCookies();
					String skey = "";
					String leka_userinfo = "";
					for (int i = 0; i < cookies.size(); i++) {
						if ("skey".equals(cookies.get(i).getName())) {
							skey = cookies.get(i).getValue();
						}
						if ("leka_userinfo".equals(cookies.get(i).getName())) {
							leka_userinfo = cookies.get(i).getValue();
						}
						if (!"".equals(skey) && !"".equals(leka_userinfo)) {
							// Written once both values have been found. For example, session
							// "abc", skey "k1" and leka_userinfo "u1" give "abc|k1|u1". If either
							// cookie is missing, nothing is written.
							String str_cookie = userinfomap.get("phpsessionid") + "|" + skey + "|" + leka_userinfo;
							BaseUtil.writeFile(str_cookie, cookie_path);
							break;
						}
					}
				}
				// Sent for every 200 reply whatever ret says. The handler parses again to choose
				// between the success path and the error toast.
				mHandler.sendMessage(mHandler.obtainMessage(4));

			} else {
				mHandler.sendMessage(mHandler.obtainMessage(5));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Both exception paths report the same generic failure toast through what 5.
			mHandler.sendMessage(mHandler.obtainMessage(5));
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(5));
		}
	}
}
