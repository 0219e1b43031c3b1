/*
 * Shows a non-cancelable loading dialog, then builds the four tab fragments and dismisses the
 * dialog. initload starts a one-second timer that posts message 0, and a thread that spins until
 * three Constant flags are set, clears them and posts message 1. mhandler sets start when message
 * 1 arrives or after ten timer ticks, so the tabs appear after initialisation or after about ten
 * seconds, whichever comes first.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 *
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity{

	private RadioGroup rgs;

	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private CustomProgressDialog load;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initload();
	}
	
	/**
	 * Time of the last back press; it starts at 0, so the first press always shows the toast.
	 */
	private long exitTime = 0;
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 5000 ms followed by one at 6500 ms exits, while one at 7500 ms
			// shows the toast again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.show(MainActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean start = false;
	public void initload(){
		load = new CustomProgressDialog(MainActivity.this,"加载中，请稍等。。。");
		load.setCancelable(false);
		load.show();
		task = new TimerTask() {
			@Override
			public void run() {
				mhandler.sendEmptyMessage(0);
			}
		};
		timer = new Timer(true);
		// First tick after one second, then one every second; the true argument makes the timer
		// thread a daemon.
		timer.schedule(task, 1*1000, 1*1000);
		new Thread(new Runnable() {
			public void run() {
				// wait until city, focus and token are initialised
				while(!Constant.INIT_FLAG_CITY || !Constant.INIT_FLAG_FOCUS || !Constant.INIT_FLAG_TOKEN ){
				}
				// The flags are cleared once seen, so a later wait starts again from false.
				Constant.INIT_FLAG_CITY = false;
				Constant.INIT_FLAG_FOCUS = false;
				Constant.INIT_FLAG_TOKEN = false;
				mhandler.sendMessage(mhandler.obtainMessage(1));
				Log.e("leka", "1111111");
			}
		}).start();
	}
    private TimerTask task  ;     
    private Timer timer  ;	
	
	/**
	 * Counts timer ticks; at 10 the timer is cancelled and the tabs are built.
	 */
	private int timer_num = 0;
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				timer.cancel();
				start = true;
			} else if(msg.what == 0){
				timer_num ++;
				if(timer_num >= 10){
					timer.cancel();
					start = true;
				}
			}
			// The isEmpty check builds the tabs only once, even when message 0 and message 1 both
			// arrive, or a tick is already queued when the timer is cancelled.
			if(start && fragments.isEmpty()){
				fragments.add(LekaActivity.newInstance(MainActivity.this));
				fragments.add(ForumActivity.newInstance(MainActivity.this));
				fragments.add(FoundActivity.newInstance(MainActivity.this));
				fragments.add(MyActivity.newInstance(MainActivity.this));
				rgs = (RadioGroup) MainActivity.this.findViewById(R.id.tabs_rg);
				FragmentTabAdapter tabAdapter = new FragmentTabAdapter(MainActivity.this, fragments, R.id.tab_content, rgs);
				tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
						System.out.println("Extra---- " + index + " checked!!! ");
					}
				});
				load.dismiss();
			}
		};
	};
	
}
