/*
 * Shows the cached profile (name, phone, avatar) and sends each row to an action: child screens
 * for name, phone and password, a picker popup for a new avatar, or clearing the cached info and
 * cookie files to log out. Results come back through onActivityResult. A new name is taken from
 * the returned intent, and a new phone is re-read from the cache. A captured or picked image is
 * written to photofile and posted to the upload endpoint. A successful upload response is saved as
 * the new user info file, and its photo URL is displayed.
 */
package com.altevan.Fitness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.UserResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.example.picpopupwindow.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 个人信息界面：头像、昵称、手机号、密码、退出登录
 */
public class UserinfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Relative path; uploadPhoto prefixes it with Constant.URL_PREFIX.
	 */
	private String uploadphoto_url = "/api/user/uploadphoto";
	//获取缓存中个人信息文件名称
	private String filename = "lekauserinfo.txt";
	// cookie缓存文件名
	private String cookie_path = "cookie_path.txt";
	// 请求码
	private static final int CAMERA = 1, ALBUM = 2, UPDATE_NAME = 3, UPDATE_PHONE = 4;

	/**
	 * Snapshot from BaseUtil.getUserinfo. It supplies the displayed name and phone and the phone
	 * and skey sent with the upload, and it is reloaded after a phone change.
	 */
	private HashMap<String, String> userinfomap;
	private ImageView personphoto;
	private TextView nametv, phonetv;
	private SelectPicPopupWindow menuWindow;
	// 拍照或相册选中的图片，上传用
	private File photofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		init();
	}

	private void init() {
		userinfomap = BaseUtil.getUserinfo();
		// Fixed name inside the internal cache directory, so each new avatar overwrites the
		// previous one; DataCleanManager.clearAllCache empties this directory.
		photofile = new File(getCacheDir(), "lekaheadphoto.jpg");
		personphoto = (ImageView) findViewById(R.id.account_personphoto);
		nametv = (TextView) findViewById(R.id.account_nikename);
		phonetv = (TextView) findViewById(R.id.bindphone);
		findViewById(R.id.backmy).setOnClickListener(this);
		findViewById(R.id.updateheadphoto).setOnClickListener(this);
		findViewById(R.id.updatename).setOnClickListener(this);
		findViewById(R.id.updatephone).setOnClickListener(this);
		findViewById(R.id.updatepwd).setOnClickListener(this);
		findViewById(R.id.out).setOnClickListener(this);

		nametv.setText(userinfomap.get("username"));
		phonetv.setText(userinfomap.get("phone"));
		showPhoto(userinfomap.get("personimg"));
	}

	// 显示头像，没有时显示默认头像
	private void showPhoto(String url) {
		Bitmap failBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_header);
		// The default bitmap is passed as both the loading image and the failure image, and the
		// image is requested at 55 x 55.
		FinalBitmap.create(this).display(personphoto, url, 55, 55, failBitmap, failBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backmy:
			finish();
			break;
		case R.id.updateheadphoto:
			// Each row first constructs a UserAction with "5" and a per-row second value from "1"
			// to "5".
			new UserAction(this, "5", "1");
			List<String> btnnames = new ArrayList<String>();
			btnnames.add(getString(R.string.camera));
			btnnames.add(getString(R.string.photo));
			// The popup gets the two labels, and itemsOnClick later compares the tapped button's
			// text with these same strings.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick, btnnames);
			// 从底部弹出
			menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.updatename:
			new UserAction(this, "5", "2");
			startActivityForResult(new Intent(this, UpdatenameActivity.class), UPDATE_NAME);
			break;
		case R.id.updatephone:
			// 先验证当前手机号，再绑定新手机号
			new UserAction(this, "5", "3");
			startActivityForResult(new Intent(this, SafeActivity.class), UPDATE_PHONE);
			break;
		case R.id.updatepwd:
			new UserAction(this, "5", "4");
			startActivity(new Intent(this, UpdatepwdActivity.class));
			break;
		case R.id.out:
			// 清空个人信息和cookie即为退出
			new UserAction(this, "5", "5");
			BaseUtil.writeFile("", filename);
			BaseUtil.writeFile("", cookie_path);
			finish();
			break;
		}
	}

	// 弹出框的选择：按按钮上的文字区分拍照、相册
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			// The choice is found by comparing the tapped label with the string resources used to
			// build the popup, so the two must keep matching. Any other label only closes the
			// popup.
			String name = ((TextView) v.findViewById(R.id.btn)).getText().toString();
			if (getString(R.string.camera).equals(name)) {
				// No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail
				// bitmap in the "data" extra, which onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			} else if (getString(R.string.photo).equals(name)) {
				Intent it = new Intent(Intent.ACTION_PICK);
				it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(it, ALBUM);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2000 from the name screen is read for a "name" extra; any other result
		// keeps the old name on screen.
		if (requestCode == UPDATE_NAME && resultCode == 2000) {
			nametv.setText(data.getStringExtra("name"));
		} else if (requestCode == UPDATE_PHONE) {
			// 绑定成功后个人信息文件已更新
			userinfomap = BaseUtil.getUserinfo();
			phonetv.setText(userinfomap.get("phone"));
		} else if ((requestCode == CAMERA || requestCode == ALBUM) && resultCode == RESULT_OK && data != null) {
			// 选中的图片存到photofile再上传
			try {
				// Only reached when the pick succeeded and returned an intent; cancelled picks are
				// skipped by the RESULT_OK and null checks.
				OutputStream out = new FileOutputStream(photofile);
				// The camera thumbnail is re-encoded as JPEG at quality 100, the least
				// compression.
				if (requestCode == CAMERA) {
					// 相机返回的照片
					((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					// 相册里的图片
					InputStream in = getContentResolver().openInputStream(data.getData());
					// A picked image is copied byte for byte in 1 KB chunks until read returns -1,
					// so it keeps its original format.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					in.close();
				}
				out.close();
				// The upload starts only after the stream is closed, so photofile is complete when
				// it is read.
				uploadPhoto();
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showimageweep(this, "读取图片失败");
			}
		}
	}

	// 上传头像，返回新的个人信息
	private void uploadPhoto() {
		try {
			BaseUtil.getfh(this).post(Constant.URL_PREFIX + uploadphoto_url,
					AfinalParams.uploadImgParams(photofile, userinfomap.get("phone"), userinfomap.get("skey")),
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// ret "0" marks success. Only then is the whole response body written
							// as the user info file and the first entry's photo shown.
							UserResult ur = AnalysisJson.anysisUserList(t.toString());
							if ("0".equals(ur.getRet())) {
								BaseUtil.writeFile(t.toString(), filename);
								showPhoto(ur.getData().get(0).getPhoto());
								ToastUtil.showimagesecc(UserinfoActivity.this, "修改头像成功");
							} else {
								ToastUtil.showimageweep(UserinfoActivity.this, "修改头像失败");
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A network failure shows the generic image toast instead of a
							// message.
							ToastUtil.showimage(UserinfoActivity.this);
						}
					});
		} catch (IOException e) {
			// An IOException from this call gets the same read-failure toast as the copy step.
			e.printStackTrace();
			ToastUtil.showimageweep(this, "读取图片失败");
		}
	}
}
