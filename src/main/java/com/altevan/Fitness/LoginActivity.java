/*
 * Shows a phone and password login form, prefilled from stored user info, and on submit posts the
 * credentials from a background thread. postlogin sends the form with Apache HttpClient, keeps the
 * response body in userresult and, when its ret code is "0", saves three session cookies to
 * cookie_path. It then sends message 1 or 2 to mHandler, which runs on the main thread, parses
 * userresult again, writes it to filename and finishes with either the static wake-up listener or
 * result code 2004. When the activity is opened with a "from" extra, a listener must already have
 * been set through setWakeUpListener. login is a second path through FinalHttp whose callback
 * parses and saves the reply itself.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.UserResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.CodeUtils;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.FileUtil;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.WakeUpListener;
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
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity implements View.OnClickListener{

	private ClearEditText phoneet,pwdet;
	private ImageView backbtn;
	private RelativeLayout submitbtn,forgetrl;
	private TextView registrtv;
	/**
	 * Relative path; both postlogin and login prepend Constant.URL_PREFIX to it.
	 */
	private String login_url = "/api/user/login";
	private FinalHttp fh;
	private FileUtil fileutil;
	/**
	 * File name shared by the handler, which writes through BaseUtil.writeFile, and by login,
	 * which writes through fileutil.saveFileToSdcardDir.
	 */
	private String filename = "lekauserinfo.txt";
	private byte[] userinfobyte = null;
	/**
	 * Static, so it is shared by every instance and outlives them; mHandler calls it only when
	 * from is non-null.
	 */
	private static WakeUpListener wakeupListener;
	public static void setWakeUpListener(WakeUpListener pListener)
	{
		wakeupListener = pListener;
	}
	
	
	/**
	 * Receives a single line in the form PHPSESSID|skey|leka_userinfo, written by postlogin.
	 */
	private String cookie_path = "cookie_path.txt";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Stays null when the intent has no "from" extra, and that later selects the setResult
		// branch in mHandler.
		from = this.getIntent().getStringExtra("from");
		init();
	}
	
	private void init() {
		fh = new FinalHttp();
		fileutil = new FileUtil();
		backbtn = (ImageView)findViewById(R.id.back_login);
		submitbtn = (RelativeLayout)findViewById(R.id.login_submit);
		registrtv = (TextView)findViewById(R.id.register);
		phoneet = (ClearEditText)findViewById(R.id.login_phone);
		phoneet.setInputType(InputType.TYPE_CLASS_NUMBER); 
		pwdet = (ClearEditText)findViewById(R.id.login_pwd);
		forgetrl = (RelativeLayout)findViewById(R.id.forget_pwd);
		backbtn.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		registrtv.setOnClickListener(this);
		forgetrl.setOnClickListener(this);
		// Prefills the form only when the stored map has entries, using its "phone" and "password"
		// keys.
		HashMap<String, String> userinfomap = BaseUtil.getUserinfo();
		if(!userinfomap.isEmpty()){
			String phone = userinfomap.get("phone");
			String pwd = userinfomap.get("password");
			phoneet.setText(phone);
			pwdet.setText(pwd);
		}
		BaseUtil.kentStart(LoginActivity.this);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// Message 1 follows an HTTP 200, whatever the ret code; message 2 follows any other status
		// or an exception in postlogin.
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				// Reads userresult, which postlogin assigned on the worker thread before sending
				// this message.
				UserResult ur = AnalysisJson.anysisUserList(userresult);
				String ret = ur.getRet();
				if("0".equals(ret)){
					// The whole response text is saved; if the write fails, the success toast
					// still shows but the activity stays open.
					boolean resultuser = BaseUtil.writeFile(userresult, filename);
					ToastUtil.showimagesecc(LoginActivity.this, "登录成功");
					if(resultuser){
						if(from != null){
							wakeupListener.goBackWebViewPublic();
							finish();
						} else {
							Intent it = new Intent();
							// Returns the name and photo of the first data entry to the caller
							// together with result code 2004.
							it.putExtra("nikename", ur.getData().get(0).getName());
							it.putExtra("personphoto", ur.getData().get(0).getPhoto());
							setResult(2004, it);
							finish();
						}
					}
				} else {
					ToastUtil.showimageweep(LoginActivity.this,ur.getInfo());
				}
				
			} else if(msg.what ==2){
				ToastUtil.showimage(LoginActivity.this);
			}
		};
	};
	/**
	 * Written by postlogin on the worker thread and read by mHandler on the main thread.
	 */
	private String userresult;
	private String from = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login:
			BaseUtil.kentEnd(LoginActivity.this);
			LoginActivity.this.finish();
			break;
		case R.id.register:
			Intent it = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.login_submit:
			BaseUtil.kentEnd(LoginActivity.this);
			// The request runs off the main thread, because Android forbids blocking network calls
			// on it; the field texts are read inside the thread.
			new Thread(new Runnable() {
				public void run() {
					String phone = phoneet.getText().toString();
					String pwd = pwdet.getText().toString();
					// The server receives the digest returned by CodeUtils.md5, not the typed
					// password.
					postlogin(phone,CodeUtils.md5(pwd));
				}
			}).start();
			break;
		case R.id.forget_pwd:
			Intent itpwd = new Intent(LoginActivity.this, BackPasswordActivity.class);
			startActivity(itpwd);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		}
	}
	
	public void postlogin(String phone, String pwd) {
		String url = Constant.URL_PREFIX + login_url;
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//追加POST参数
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", pwd));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only status 200 counts as a reply; any other code takes the same path as an
			// exception (message 2).
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				userresult = EntityUtils.toString(httpResponse.getEntity());
				UserResult anysisUserList = AnalysisJson.anysisUserList(userresult);
				String RET = anysisUserList.getRet();
				// Cookies are stored only on a "0" ret code, but message 1 is sent either way, so
				// the handler can show the server's info text.
				if("0".equals(RET)){
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					String mSESSIONID = "";
					String skey = "";
					String leka_userinfo = "";
					// After each cookie the loop checks whether all three values are present,
					// writes once and stops. Example: cookies in the order skey, PHPSESSID,
					// leka_userinfo are written on the third pass. If any of the three is missing,
					// nothing is written.
					for(int i=0; i<cookies.size(); i++){
						if("PHPSESSID".equals(cookies.get(i).getName())){
							mSESSIONID = cookies.get(i).getValue();
						}
						if("skey".equals(cookies.get(i).getName())){
							skey = cookies.get(i).getValue();
						}
						if("leka_userinfo".equals(cookies.get(i).getName())){
							leka_userinfo = cookies.get(i).getValue();
						}
						if(!"".equals(skey) && !"".equals(mSESSIONID) && !"".equals(leka_userinfo)){
							String str_cookie = mSESSIONID+"|"+skey+"|"+leka_userinfo; 
							BaseUtil.writeFile(str_cookie, cookie_path);
							break;
						}
						
					}
					
				}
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
	
	/**
	 * Uses FinalHttp with parameters from AfinalParams. It saves the raw reply with fileutil
	 * instead of BaseUtil, sets no result, and does not touch userresult or mHandler.
	 */
	public void login(String phone,String pwd){
		String url = Constant.URL_PREFIX + login_url;
		AjaxParams params = AfinalParams.getLoginParams(phone, pwd);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				UserResult anysisUserList = AnalysisJson.anysisUserList(t.toString());
				String RET = anysisUserList.getRet();
				if("0".equals(RET)){
					userinfobyte = t.toString().getBytes();
					boolean writefile = fileutil.saveFileToSdcardDir(filename, userinfobyte);
					// A failed save shows an error toast and keeps the activity open; only a
					// successful save finishes it.
					if(!writefile){
						ToastUtil.showimageweep(LoginActivity.this, "接口出错");
					} else {
						
						ToastUtil.showimagesecc(LoginActivity.this, "登录成功");
						LoginActivity.this.finish();
					}
				} else {
					 ToastUtil.show(LoginActivity.this, anysisUserList.getInfo());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LoginActivity.this);
			}
		});
	}

}
