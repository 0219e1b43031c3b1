/*
 * Shows the splash screen for about three seconds of unpaused time, then starts MainActivity and
 * finishes. When a network is open, init starts background requests that cache server data in the
 * FinalDb store. The project config goes into ConfigDb through mHandler, recommended gyms go into
 * GymFocusDb along with a refresh time in RefushDb, and the city list goes into CitysDb only when
 * none is cached yet. init also enables push and posts the device token. Each successful request
 * sets one Constant.INIT_FLAG_* flag; with no network, all three flags are set at once.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.altevan.Fitness.db.CitysDb;
import com.altevan.Fitness.db.ConfigDb;
import com.altevan.Fitness.db.GymFocusDb;
import com.altevan.Fitness.db.RefushDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.welcome.NetManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {

	/**
	 * Splash length in milliseconds, counting only time while the activity is not paused.
	 */
	private long m_dwSplashTime = 3000;
	/**
	 * Toggled by onPause and onResume; while it is true, the timer loop sleeps without counting.
	 */
	private boolean m_bPaused = false;
	/**
	 * Cleared by the menu key to end the wait early.
	 */
	private boolean m_bSplashActive = true;
	private String device_token;
	private FinalHttp fh;
	private String URL = Constant.URL_PREFIX + "/Api/appdevice/adddevice";
	/**
	 * Passed to getDeviceTokenParams as the OS type with the device token.
	 */
	private String OS_TYPE = "2";
	private FinalDb db;
	private GymFocusDb gymfocusdb;
	private RefushDb refushdb;
	private CitysDb citysdb;
	private ConfigDb configdb;
	/**
	 * Passed to getFocuParams as the recommendation type and count.
	 */
	private String focus_type = "1", focus_count = "3";
	private String focus_url = "/api/gym/getRecommend";
	private String citys_url = "/api/gym/getAllCitysConfig";
	private List<CitysDb> citysdblist;
	private String citylist;
	private List<ConfigDb> configdblist;
	private String configinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 加载完成之后进入到主页面
		NetManager netmanag = new NetManager(this);
		if (netmanag.isOpenNetwork()) {
			Log.e("welcome", "init");
			init();
		} else {
			// INIT_FLAG_CITY is otherwise set by downLoadData, not by citysData.
			Constant.INIT_FLAG_CITY = true;
			Constant.INIT_FLAG_FOCUS = true;
			Constant.INIT_FLAG_TOKEN = true;
		}

		Thread splashTimer = new Thread() {
			public void run() {
				try {
					long ms = 0;
					// The loop counts in 100 ms ticks. With no pause, 30 ticks reach 3000 ms; a
					// one-second pause adds about ten ticks that are not counted. Clearing
					// m_bSplashActive exits at the next check.
					while (m_bSplashActive && ms < m_dwSplashTime) {
						sleep(100);
						if (!m_bPaused)
							ms += 100;
					}
					// Starting the main screen here, after the loop, and finishing in finally
					// means the splash closes even if the sleep is interrupted.
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
				} catch (Exception e) {
					Log.e("Splash", e.getMessage());
				} finally {
					WelcomeActivity.this.finish();
				}
			}
		};
		splashTimer.start();

	}

	private void init() {
		fh = new FinalHttp();
		// db must exist before any callback below runs, since they all save through it.
		db = FinalDb.create(this);
		gymfocusdb = new GymFocusDb();
		refushdb = new RefushDb();
		citysdb = new CitysDb();
		/* 下载项目 */
		downLoadData();
		/* 推荐 */
		focusData();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();
		postToken();
		// The city list is read synchronously; citysData is called only when the table is empty,
		// so later launches reuse the cached row.
		citysdblist = db.findAll(CitysDb.class);
		if (citysdblist.size() < 1) {
			citysData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bPaused = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole process rather than just this screen. Returning true consumes
			// every key, including ones not handled here.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		case KeyEvent.KEYCODE_MENU:
			// Menu only stops the wait; MainActivity is still started by the timer thread.
			m_bSplashActive = false;
			break;
		default:
			break;
		}

		return true;
	}

	private void postToken() {
		Log.e("welcome", "postToken");
		// The Umeng registration id is passed twice to getDeviceTokenParams.
		device_token = UmengRegistrar.getRegistrationId(this);
		AjaxParams params = AfinalParams.getDeviceTokenParams(OS_TYPE,
				device_token, device_token, Constant.APP_VERSION);

		fh.post(URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A failed post leaves INIT_FLAG_TOKEN unset.
				Constant.INIT_FLAG_TOKEN = true;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	private void downLoadData() {
		fh.post(Constant.PROJECT_URL,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						System.out.println(t.toString());
						if ("0".equals(AnalysisJson.anysislyProjects(t
								.toString()).getRet())) {
							// configinfo is set before message 1 is sent so the handler can read
							// it; only replies with ret "0" are cached.
							configinfo = t.toString();
							mHandler.sendMessage(mHandler.obtainMessage(1));
							Constant.INIT_FLAG_CITY = true;
							Log.e("welcome", "downLoadData");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	public void focusData() {
		AjaxParams params = AfinalParams.getFocuParams(focus_type, focus_count);
		String url = Constant.URL_PREFIX + focus_url;
		System.out.println(url);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				long curenttime = System.currentTimeMillis();
				// RefushDb is reduced to a single row holding this fetch time. It is replaced on
				// every successful HTTP reply, even when the ret check below fails.
				if (db.findAll(RefushDb.class).size() > 0) {
					db.deleteAll(RefushDb.class);
				}
				refushdb.setData(curenttime);
				db.save(refushdb);
				if ("0".equals(AnalysisJson.anysislyFocusList(t.toString()).getRet())) {
					List<GymFocusDb> gfdb = db.findAll(GymFocusDb.class);

					// Old rows are removed first, so GymFocusDb keeps only the newest reply.
					if (gfdb.size() > 0) {
						db.deleteAll(GymFocusDb.class);
					}
					gymfocusdb.setData(t.toString());
					db.save(gymfocusdb);
					Constant.INIT_FLAG_FOCUS = true;
					Log.e("welcome", "focusData");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	public void citysData() {
		String url = Constant.URL_PREFIX + citys_url;
		fh.post(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// A successful city fetch saves its data but sets no init flag.
				if ("0".equals(AnalysisJson.anysislyCityList(t.toString()).getRet())) {
					citylist = t.toString();
					citysdb.setData(citylist);
					db.save(citysdb);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.show(WelcomeActivity.this, "请检查网络连接");
			}
		});
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Log.e("welcome", "mHandler");
			switch (msg.what) {
			case 1:
				// The first config is inserted; after that, the row with id=1 is updated in place.
				configdblist = db.findAll(ConfigDb.class);
				configdb = new ConfigDb();
				configdb.setData(configinfo);
				if (configdblist.size() < 1) {
					db.save(configdb);
				} else {
					db.update(configdb, "id=1");
				}
				break;
			case 2:
				// msg.obj carries the boxed long computed in showNetSpeed.
				long speed = (Long) msg.obj;
				System.out.println("speed=" + speed);
				break;
			default:
				break;
			}
		};

	};

	/**
	 * Each run takes one speed sample through showNetSpeed.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			WelcomeActivity.this.showNetSpeed();
		}
	};

	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();

		long nowTimeStamp = System.currentTimeMillis();
		// This is received KB per second: the change in KB times 1000, divided by the milliseconds
		// elapsed. For example, 512 KB over 2000 ms gives 256.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));

		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.obj = speed;
		mHandler.sendMessage(msg);
	}

	/**
	 * The previous sample, replaced after each call to showNetSpeed.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;

	private long getTotalRxBytes() {
		// Returns 0 when per-app statistics for this uid are unsupported. Otherwise it returns the
		// device-wide received total in KB, for example 2,097,152 bytes gives 2048.
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}

}
