/*
 * Builds the "my" tab as a fragment: it shows the signed-in user's name and avatar, the app cache
 * size and the latest version, and routes taps to other screens. The owning MainActivity is handed
 * in through the static newInstance, and every dialog, database and cache call uses it. init wires
 * the views and runs on both onCreateView and onResume, so the header, cache size and version line
 * refresh each time the tab returns. The upgrade flow goes from a tap to a handler prompt, then
 * downFile on a worker thread, then down on the main thread, which opens the installer through
 * update and exits the process.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.db.ConfigDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.DataCleanManager;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomDialog;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({ "ValidFragment", "NewApi" })
public class MyActivity extends Fragment implements View.OnClickListener {
	private View v;
	// Static, so one value is shared by every instance and is overwritten by each newInstance
	// call; newInstance must run before the view is created, because init and the handler
	// dereference it.
	private static MainActivity context;
	private List<ConfigDb> configdblist;
    private RoundImageView personphoto;
    private TextView mynametx;
    private RelativeLayout myheadinfoll,lekaorderll,discountll,collectll,myorderll,
    versionupdatell,suggestll,payhelpll,cacherl;
    private TextView versiontv,cachesizetv;
    private ImageView versionimg;
    private FinalDb db;
    private PackageManager manager;
    private PackageInfo info = null;
    // Stays 0.0 when no ConfigDb row exists, so the strictly-greater check in onClick then never
    // offers an upgrade.
    private double serverVersion;
    private CustomProgressDialog progressDialog;
    private HashMap<String, String> userinfomap;
    
	 public static final Fragment newInstance(MainActivity key){   
		    context=key;
	        Fragment fragment = new MyActivity();  
	        return fragment;   
	    }
	@SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setMessage("是否升级版本？");
                builder.setTitle("版本升级");
                builder.setPositiveButton("升级",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// downFile calls show() on this field, so the dialog has to be
                            	// built before that call.
                            	progressDialog = new CustomProgressDialog(context, "下载中，请稍等。。。");
                        		progressDialog.setCancelable(false);
                        		downFile(Constant.URL_PREFIX + "/apptest.apk");
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("取消", 
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});
                builder.create().show();
            }else if(msg.what==2){
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setMessage("清除缓存");
                builder.setTitle("是否清除缓存？");
                builder.setPositiveButton("清除", 
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	// Clears first and then measures again, so the label shows the
                            	// size left after clearing; if measuring throws, the error is only
                            	// printed and the old text stays.
                            	DataCleanManager.clearAllCache(context);
            					try {
            						String cachesize = DataCleanManager.getTotalCacheSize(context);
            						cachesizetv.setText(cachesize);
            					} catch (Exception e) {
            						e.printStackTrace();
            					}
                            	
                                dialog.dismiss();
                            }});
                builder.setNegativeButton("取消", 
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});
                builder.create().show();
            }else if(msg.what==3){
            	// Message 3 is sent only from downFile's failure paths, which run after
            	// progressDialog has been built.
            	progressDialog.dismiss();
            	ToastUtil.showimage(context);
            }
        }
    };
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.my, container, false);
		// Errors from init are printed rather than thrown, so a view is still returned even if
		// only part of it was wired.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	// An empty user map means no one is signed in and shows placeholder text with the default
	// header. Otherwise the avatar is loaded from the personimg URL at 55 by 55, with user_header
	// used both while loading and on failure. init assigns userinfomap before calling this.
	public void getUserInfo(){
		if(!userinfomap.isEmpty()){
			mynametx.setText(userinfomap.get("username"));
	        FinalBitmap finalBitmap = FinalBitmap.create(context);
	        Bitmap failBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_header);
			finalBitmap.display(personphoto, userinfomap.get("personimg"), 55, 55, failBitmap, failBitmap);
		}else{
			mynametx.setText("点击登录");
			personphoto.setImageDrawable(getResources().getDrawable(R.drawable.user_header));
		}
	}
    /**
     * 检测版本
     */
	public void checkversion(){
		manager = context.getPackageManager();
        try {
			// Reads the installed package's own versionCode for comparison with the cached server
			// version.
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		db = FinalDb.create(context);
		configdblist = db.findAll(ConfigDb.class);
		// Only the first cached ConfigDb row is read; its JSON data gives the latest version,
		// parsed as a double. For example, "12" becomes 12.0; an installed code of 12 is equal and
		// shows the up-to-date text, while 13 shows the latest-version text and reveals
		// versionimg. A server value below the installed code also takes the else branch, but
		// onClick prompts only when the server value is greater.
		if(configdblist.size()>0){
			 serverVersion = Double.parseDouble(AnalysisJson.anysislyProjects(
					configdblist.get(0).getData()).getData().getLatestversion());
			if (serverVersion == info.versionCode) {
				versiontv.setText(serverVersion+"已是最新版本");
			} else {
				versiontv.setText("最新版本是" + serverVersion);
				versionimg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Runs from onCreateView and again from every onResume, so views are looked up and listeners
	// set again each time. The user map, cache size and version line are also read fresh.
	public void init() throws Exception{
		userinfomap = BaseUtil.getUserinfo();
		//控件
		personphoto = (RoundImageView) v.findViewById(R.id.personphoto);
		mynametx = (TextView)v.findViewById(R.id.myname);
		myheadinfoll = (RelativeLayout)v.findViewById(R.id.myheadinfo);
		lekaorderll = (RelativeLayout)v.findViewById(R.id.lekaorder);
		discountll = (RelativeLayout)v.findViewById(R.id.dicount);
		collectll = (RelativeLayout)v.findViewById(R.id.mycollect);
		myorderll = (RelativeLayout)v.findViewById(R.id.myorder);
		versionupdatell = (RelativeLayout)v.findViewById(R.id.versionupdate);
		versiontv = (TextView)v.findViewById(R.id.version);
		versionimg = (ImageView)v.findViewById(R.id.version_img);
		suggestll = (RelativeLayout)v.findViewById(R.id.suggestions);
		payhelpll = (RelativeLayout)v.findViewById(R.id.payhelp);
		cacherl = (RelativeLayout)v.findViewById(R.id.cache);
		cachesizetv = (TextView)v.findViewById(R.id.cache_size);
		
		//注册单击事件
		personphoto.setOnClickListener(this);
		myheadinfoll.setOnClickListener(this);
		lekaorderll.setOnClickListener(this);
		discountll.setOnClickListener(this);
		collectll.setOnClickListener(this);
		myorderll.setOnClickListener(this);
		versionupdatell.setOnClickListener(this);
		suggestll.setOnClickListener(this);
		payhelpll.setOnClickListener(this);
		cacherl.setOnClickListener(this);
		// The cache size is measured on the calling UI thread.
		String cache_size = DataCleanManager.getTotalCacheSize(context);
		cachesizetv.setText(cache_size);
		getUserInfo();
		checkversion();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2004){
			mynametx.setText(data.getStringExtra("nikename"));
	        FinalBitmap finalBitmap = FinalBitmap.create(context);
	        Bitmap failBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_header);
			finalBitmap.display(personphoto, data.getStringExtra("personphoto"), 55, 55, failBitmap, failBitmap);
			userinfomap = BaseUtil.getUserinfo();
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch(v.getId()){
		case R.id.myheadinfo:
			if(userinfomap.isEmpty()){
				new UserAction(context, "4", "1");
				Intent itlogin = new Intent(context, LoginActivity.class);
				startActivityForResult(itlogin, 2004);
			}else{
				new UserAction(context, "4", "2");
				 it = new Intent(context, UserinfoActivity.class);
				startActivity(it);
			}
			break;
		case R.id.lekaorder:
			if(userinfomap.isEmpty()){
				Intent ituserinfo = new Intent(context, LoginActivity.class);
				startActivityForResult(ituserinfo, 2004);
			}else{
				 it = new Intent(context,LekaVoucherListActivity.class);
				it.putExtra("user_id", userinfomap.get("userid"));
				startActivity(it);
			}
			break;
		case R.id.dicount:
			if(userinfomap.isEmpty()){
				Intent ituserinfo = new Intent(context, LoginActivity.class);
				startActivityForResult(ituserinfo, 2004);
			}else{
				new UserAction(context, "4", "4");
				 it = new Intent(context,DiscountListActivity.class);
				it.putExtra("user_id", userinfomap.get("userid"));
				startActivity(it);
			}
			break;
		case R.id.mycollect:
			if(userinfomap.isEmpty()){
				Intent ituserinfo = new Intent(context, LoginActivity.class);
				startActivityForResult(ituserinfo, 2004);
			}else{
				new UserAction(context, "4", "5");
				 it = new Intent(context,CollectActivity.class);
				it.putExtra("user_id", userinfomap.get("userid"));
				startActivity(it);
			}
			break;
		case R.id.myorder:
			if(userinfomap.isEmpty()){
				Intent ituserinfo = new Intent(context, LoginActivity.class);
				startActivityForResult(ituserinfo, 2004);
			}else{
				new UserAction(context, "4", "6");
				 it = new Intent(context,OrderListActivity.class);
				it.putExtra("user_id", userinfomap.get("userid"));
				startActivity(it);
			}
			break;
		case R.id.cache://缓存大小
			new UserAction(context, "4", "7");
			mhandler.sendEmptyMessage(2);
			break;
		case R.id.versionupdate://版本升级
			new UserAction(context, "4", "8");
			// Prompts only when the server version is strictly greater than the installed one;
			// otherwise the tap only records the action.
			if(serverVersion>info.versionCode){
				mhandler.sendEmptyMessage(1);
			}
			break;
		case R.id.suggestions://意见反馈
			new UserAction(context, "4", "9");
			 it = new Intent(context,SuggestActivity.class);
			// Feedback opens even without a login; user_id is added only when a user is signed in.
			if(!userinfomap.isEmpty()){
				it.putExtra("user_id", userinfomap.get("userid"));
			}
			startActivity(it);
			break;
		case R.id.payhelp://支付问题帮助
			new UserAction(context, "4", "10");
			 it = new Intent(context,PayHelpActivity.class);
			startActivity(it);
			break;
		default:
		}
	}
	public void onResume() {
		super.onResume();
		// init reads the user map again, so this assignment gets replaced straight away.
		userinfomap = BaseUtil.getUserinfo();
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Runs an HTTP GET on a new thread and streams the body in 1024-byte chunks into the app's
	// external files directory under Constant.UPDATE_SAVENAME, replacing any earlier file. Success
	// continues to down; protocol or I/O errors send message 3 so the main thread closes the
	// dialog and shows a toast.
	public void downFile(final String url) {
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File file = new File(
								context.getExternalFilesDir(null),
								Constant.UPDATE_SAVENAME);

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	// Posts to the main thread because the dialog and startActivity must run there. After the
	// installer intent starts, System.exit(0) ends the whole app process.
	void down() {
		mhandler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				update();
				System.exit(0);
			}
		});
	}

	// Opens the file that downFile wrote, at the same path, with the APK MIME type, so the system
	// handles it as a package to install.
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(context
						.getExternalFilesDir(null), Constant.UPDATE_SAVENAME)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
