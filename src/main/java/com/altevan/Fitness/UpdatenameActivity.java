/*
 * Lets the user change their nickname. The stored user info gives the current name, which is
 * filled into the box, and the phone number, which is sent with the change. Submitting a non-empty
 * name starts a worker thread that POSTs the phone and name with the session cookies. A 200
 * response saves any new skey and leka_userinfo cookies, then message 1 makes mHandler check the
 * result code, save the response as user info and return the name with result code 2000. A failure
 * status or an exception sends message 2, which shows the network error toast.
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
import android.widget.TextView;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.util.BaseUtil;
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

public class UpdatenameActivity extends Activity implements View.OnClickListener {

	// 获取sessionid
	private HashMap<String, String> userinfomap;
	// 个人信息返回数据
	private String userresult;
	private String updateuser_url = "/api/user/updateuserinfo";
	private String name;
	private String phone;
	//获取缓存中个人信息文件名称
	private String filename = "lekauserinfo.txt";
	// cookie缓存文件名
	private String cookie_path = "cookie_path.txt";

	private ImageView backbtn;
	private TextView submitbtn;
	private ClearEditText upnameet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatename);
		// The stored map must hold "username": init calls name.length(), so a null name throws
		// there.
		userinfomap = BaseUtil.getUserinfo();
		name = userinfomap.get("username");
		phone = userinfomap.get("phone");
		init();
	}

	public void init() {
		userinfomap = BaseUtil.getUserinfo();
		backbtn = (ImageView) findViewById(R.id.backuser);
		submitbtn = (TextView) findViewById(R.id.nike_submit);
		upnameet = (ClearEditText) findViewById(R.id.upname);
		backbtn.setOnClickListener(this);
		submitbtn.setOnClickListener(this);

		upnameet.setText(name);
		// Puts the cursor after the prefilled name.
		upnameet.setSelection(name.length());
		BaseUtil.kentStart(UpdatenameActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backuser:
			BaseUtil.kentEnd(UpdatenameActivity.this);
			finish();
			break;
		case R.id.nike_submit:
			BaseUtil.kentEnd(UpdatenameActivity.this);
			String name = upnameet.getText().toString();
			// Only a fully empty box is rejected; a name made only of spaces is sent.
			if ("".equals(name)) {
				ToastUtil.showimageweep(UpdatenameActivity.this, "请输入昵称");
			} else {
				// 提交服务器
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The text is read again when the thread runs, not taken from the check
						// above.
						String name = upnameet.getText().toString();
						updateUserName(name);
					}
				}).start();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// userresult was set by the worker before it sent message 1, and is parsed again
				// here.
				if ("0".equals(AnalysisJson.anysisUserList(userresult).getRet())) {
					BaseUtil.writeFile(userresult, filename);
					ToastUtil.showimagesecc(UpdatenameActivity.this, "修改昵称成功");
					// 服务器改好后才把新昵称交回个人信息界面
					Intent it = new Intent();
					it.putExtra("name", upnameet.getText().toString());
					// The caller gets result code 2000 with the new name under "name" only after
					// the server accepts the change.
					setResult(2000, it);
					finish();
				}else{
					ToastUtil.showimageweep(UpdatenameActivity.this, "修改昵称失败");
				}
				break;
			// Sent for a status other than 200 or for a request exception.
			case 2:
				ToastUtil.showimage(UpdatenameActivity.this);
				break;
			}
		}
	};

	// 更新用户名
	public void updateUserName(String username) {
		// 获取网络来源
		String url = Constant.URL_PREFIX + updateuser_url;
		// 从存储文件中取出Sessionid
		userinfomap = BaseUtil.getUserinfo();
		// 创建POST请求对象
		HttpPost httpPost = new HttpPost(url);
		// 增加一个头信息Cookie
		httpPost.addHeader("Cookie", "PHPSESSID="
				+ userinfomap.get("phpsessionid") + ";" + "skey="
				+ userinfomap.get("skey") + ";");
		// 封装参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Phone was read once in onCreate; the map reloaded above is used only for the cookies.
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("name", username));
		// 使HTTP请求中包含参数
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// A new client per call, so its cookie store holds only cookies from this exchange.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 获取请求返回对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 判断请求是否成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回数据，到此为止post请求完成，获取到返回数据
				userresult = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(userresult);

				// 解析返回数据
				if ("0".equals(AnalysisJson.anysisUserList(userresult).getRet())) {
					// 保存cookie
					List<Cookie> cookies = httpClient.getCookieStore()
							.getCookies();
					// Both values must be found before anything is written, giving
					// "phpsessionid|skey|leka_userinfo"; if either cookie is absent, the cookie
					// file is not changed.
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
							String str_cookie = userinfomap.get("phpsessionid")
									+ "|" + skey + "|" + leka_userinfo;
							// 将cookie保存到文件中
							BaseUtil.writeFile(str_cookie, cookie_path);
							break;
						}
					}
				}
				// Sent for every 200 response, even when the result code is not "0"; the handler
				// decides success or failure.
				mHandler.sendMessage(mHandler
						.obtainMessage(1));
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
