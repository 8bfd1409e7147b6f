/*
 * Base activity for the app's screens. onCreate removes the title bar and sets keep-screen-on from
 * GDSystemConfig entry 15. It also registers a call-state listener and subscribes to
 * SettingChangedNotifier, and onDestroy undoes both registrations. Later wakelock setting changes
 * arrive through onEventOccured and toggle the same window flag. It also relaunches the app's
 * Start activity after the UI process is killed, checks whether the foreground task's top activity
 * belongs to the app's package, and shows the soft keyboard after a delay through a Handler.
 */
package com.autonavi.xmgd.controls;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.ui.UiActivity;

public abstract class GDActivity extends UiActivity implements Notifier.IEventListener{
	/////////////////////////////////// 通话状态回调 /////////////////////////////////////////////
	private TelephonyManager tm = null;
	private GDPhoneStateListener psl = new GDPhoneStateListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no App.instance, setup stops here, leaving tm null and no listener registered;
		// onDestroy copes with both.
		if (App.instance == null) return;
		
		// 减肥 去掉 TopBar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		// 防止休眠
        GDSystemConfig systemConfig = new GDSystemConfig();
        // Only the value 1 keeps the screen on; any other value clears the flag.
        if(1 == systemConfig.getValue(15)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
		
		////////////////////// 通话状态回调 /////////////////////////////
		tm = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
		tm.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
		
		SettingChangedNotifier.getNotifier().addListener(this);
		
	}

	// 系统进程已经被销毁
	protected void onUiProcessKilled(boolean show_splash)
	{
		// Only with show_splash does it finish this activity and launch the Start activity in a
		// new task.
		if(show_splash){
			finish();
			//重新启动一下
			Intent intent=new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			ComponentName cn=new ComponentName( "com.autonavi.xmgd.navigator.phone.moto.xt910" , "com.autonavi.xmgd.navigator.phone.moto.xt910.Start");
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	
	@Override
	public void onEventOccured(Notifier notifier, Object arg1) {
		if(notifier instanceof SettingChangedNotifier){
			// The payload is read as [setting id, ?, new value]; index 1 is ignored, and at least
			// three elements are needed.
			if(arg1 instanceof int[]){
				int[] params = (int[])arg1;
				if(params[0] == Setting.SETTING_WAKELOCK){
					if(params[2] == 1) {
						this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else {
						this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			}
		}
		
	}
	
	public boolean isAppActive()
	{
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent running task is checked; the result is true when its top activity's
		// class name starts with the app's package.
		RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName componentName = info.topActivity;
		
		if(componentName.getClassName().startsWith("com.autonavi.xmgd.navigator.phone.moto.xt910")){
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// tm is null when onCreate returned early for a missing App.instance.
		if (tm != null) {
			tm.listen(psl, PhoneStateListener.LISTEN_NONE);
		}
		SettingChangedNotifier.getNotifier().removeListener(this);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		if (App.instance == null) return;		
	}
	
	@Override 
	public void onStop() {
		super.onStop();
		if (App.instance == null) return;		
	}
	
	
	/**
	 * 生成显示输入法消息
	 */
	private final int MSG_showSoftInput = 9527;
	
	/**
	 * 显示输入法
	 * @param tv
	 */
	protected final void showSoftInput(EditText tv) {
		
		// 定时显示输入法
		
		Message msg = new Message();
		msg.what = MSG_showSoftInput;
		msg.obj = tv;
		// The EditText travels in msg.obj, and the handler calls showSoftInput on it 218 ms later.
		mShowSoftInput.sendMessageDelayed(msg, 218);
		

	}
	

	/**
	 * Created when the activity object is built, so messages are handled on that thread's looper.
	 */
	private Handler mShowSoftInput = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_showSoftInput) { // 延迟结束
				InputMethodManager imm = (InputMethodManager)getSystemService(
						INPUT_METHOD_SERVICE);
				imm.showSoftInput((View)msg.obj, 0);
			}
		}
	};
	
	
}
