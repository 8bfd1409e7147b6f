/*
 * Splash screen that initialises the application in the background while a logo animation plays,
 * then opens Map. An InitApplication task runs App.create on the application context and hands a
 * Boolean to mListener. onFinish either proceeds at once or, if another app is in front, sets
 * goNext so onRestart or a recreated activity proceeds later. Proceeding waits while TtsService is
 * playing, polling with ttsTimer until playback stops or five seconds pass from startTime. Across
 * configuration changes the task, flags and startTime pass to the new instance through
 * onRetainNonConfigurationInstance.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.autonavi.xmgd.controls.GDPhoneStateListener;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.autonavi.xmgd.networkapp.GDTimer;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.ITimerListener;
import com.autonavi.xmgd.toolbox.positionsms.PositionSmsManager;
import com.meltadex.tts.TtsService;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public final class Logo extends Activity {
	/**
	 * Callbacks through which InitApplication reports its AsyncTask stages to the activity;
	 * AsyncTask calls each of them on the UI thread.
	 */
	public interface IAsyncTaskListener {
	    /**
	     * 任务前期催生作业处理.
	     */
	    void onPreExecute();
	    /**
	     * 任务更新进度通知处理.
	     */
	    void onUpdateProgress(int progress, int max);
	    /**
	     * 任务完成通知处理.
	     * @param result 任务返回结果
	     */
	    void onFinish(Object result);
	    /**
	     * 任务被取消处理.
	     */
	    void onCancelled();
	}
	
	/**
	 * Serializable so the running instance can be stored in the retained Bundle and rebound to the
	 * new activity's listener after a configuration change, instead of initialising twice.
	 */
	private static class InitApplication extends AsyncTask<Context, Integer, Object> implements Serializable {
		
		private static final long serialVersionUID = -5397041936136754944L;
		
		private IAsyncTaskListener mListener;
		
		/**
		 * Task-side flag, separate from the activity's own InitSuccess, which is set only from the
		 * value passed to onFinish.
		 */
		private boolean InitSuccess = false;
		private String lastError = "";
		
		public void setListener(IAsyncTaskListener listener) {
			mListener = listener;
		}
		
		private void init(Context context) {
			if(App.getApp().create(context)){
				InitSuccess = true;
			} else {
				InitSuccess = false;
				lastError = App.getLastError();
				Log.i("error", "lastError="+lastError);
			}
		}

		@Override
		protected Object doInBackground(Context... params) {
			init(params[0]);
			// Boxes the flag into a Boolean, which onFinish casts back.
			return (InitSuccess ? true : false);
		}

		@Override
		protected void onCancelled() {
			InitSuccess = false;
			if (mListener != null) {
				mListener.onCancelled();
			}
		}

		@Override
		protected void onPreExecute() {
			if (mListener != null) {
				mListener.onPreExecute();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Expects two values per update, progress first and max second.
			int progress = values[0];
			int max = values[1];
			
			if (mListener != null) {
				mListener.onUpdateProgress(progress, max);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// setListener is called again on recreation, so the result reaches whichever activity
			// attached last; with no listener it is dropped.
			if (mListener != null) {
				mListener.onFinish(result);
			}
		}
	}
	
	private Dialog dlgInitFailed;
	private final int INITFAILED_DLG = 0;
	
	String lastError = "";
	boolean InitSuccess = false;
	boolean goNext = false;
	/**
	 * -1 means no TTS wait has begun; the first wait stores the current time, so the five-second
	 * limit counts from then and later waits do not reset it.
	 */
	long startTime = -1;
	private InitApplication mInitApp = null;
	
	private TelephonyManager tm = null;
	private GDPhoneStateListener psl = new GDPhoneStateListener();
	
	private IAsyncTaskListener mListener = new IAsyncTaskListener() {
		
		@Override
		public void onUpdateProgress(int progress, int max) {
		}
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onFinish(Object result) {
			InitSuccess = (Boolean) result;//execute async task success
			// When another app is on top, navigation is put off through goNext until onRestart or
			// the next onCreate sees it.
			if (isAppActive()) {
				if (TtsService.getService()==null||!TtsService.getService().isPlaying()){
					goNextActivity();
				}else{
					if(startTime==-1){
						Calendar c= Calendar.getInstance();
						startTime=c.getTimeInMillis();
					}
					ttsTimer.start();
				}
				
			} else {
				goNext = true;
			}
		}
		
		@Override
		public void onCancelled() {
		}
	};
	
	// 处理进程被终止返回时的情形
	private void onProcessKilled(final boolean isFirst){
	    // Only when the KEY_ACRA_KILL_PROCESS preference is unset does it finish and relaunch
	    // Start as a new task; otherwise nothing happens and onCreate returns with no content
	    // shown.
	    if (isFirst) {
	        this.finish();
	        final Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setComponent(new ComponentName("com.autonavi.xmgd.navigator.phone.moto.xt910",
	                "com.autonavi.xmgd.navigator.phone.moto.xt910.Start"));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        this.startActivity(intent);
	    }		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // 处理进程被终止返回时的情形
        if (savedInstanceState != null && App.instance == null) {
            final Boolean isFirst = !Boolean.valueOf(this.getSharedPreferences(
                    "ACRA_KILL_PROCESS", Context.MODE_PRIVATE)
                    .getBoolean("KEY_ACRA_KILL_PROCESS", false));
            onProcessKilled(isFirst);
            return;
        }
		if (App.instance != null) {
			setContentView(R.layout.logo);
			
			// A non-null value is the Bundle from onRetainNonConfigurationInstance; a stored task
			// is reattached, and a new one starts only if none was stored.
			Object o = getLastNonConfigurationInstance();
			if (o != null) {
				Bundle bundle = (Bundle)o;
				InitSuccess = bundle.getBoolean("InitSuccess");
				goNext = bundle.getBoolean("goNext");
				mInitApp = (InitApplication)bundle.getSerializable("mInitApp");
				startTime =bundle.getLong("startTime");
				if (mInitApp == null) {
					mInitApp = new InitApplication();
					mInitApp.setListener(mListener);
					mInitApp.execute(getApplicationContext());
				} else {
					mInitApp.setListener(mListener);
				}
			}
			
			// goNext means init finished while the app was not in front, so the animation is
			// skipped and the screen proceeds or waits for TTS.
			if (goNext) {
				if (TtsService.getService()==null||!TtsService.getService().isPlaying()){
					goNextActivity();
				}else{
					if(startTime==-1){
						Calendar c= Calendar.getInstance();
						startTime=c.getTimeInMillis();
					}
					ttsTimer.start();
				}
			} else {
				playAnimation();
				
				// ! For testing purpose
				if (Yaho.config != null && Yaho.config[1]) {
					App.getApp().showToast("这是测试版本!!!");
				}

				lastError = Tool.getString(this, R.string.text_defaulterror);

				App.getApp().setInitializeCaller(true);
				
				// Skips starting a second task when one was restored from the retained Bundle.
				if (mInitApp == null) {
					mInitApp = new InitApplication();
					mInitApp.setListener(mListener);
					mInitApp.execute(getApplicationContext());
				}
				
				// The call-state listener registered here is removed in onDestroy.
				tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
			}
			
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("InitSuccess", InitSuccess);
		bundle.putBoolean("goNext", goNext);
		bundle.putSerializable("mInitApp", mInitApp);
		bundle.putLong("startTime",startTime );
		return bundle;
	}
	
	@Override
    public void onRestart() {
		super.onRestart();
		
		if (goNext) {
			if (TtsService.getService()==null||!TtsService.getService().isPlaying()){
				goNextActivity();
			}else{
				if(startTime==-1){
					Calendar c= Calendar.getInstance();
					startTime=c.getTimeInMillis();
				}
				ttsTimer.start();
			}
		}
	}
	
	public void goNextActivity() {
		// On success the HTTP and position SMS services are obtained before Map starts, and the
		// splash finishes so back cannot return to it. On failure the dialog is non-cancelable,
		// and its OK button dismisses it and finishes the splash.
		if (InitSuccess) {
			HTTPService.getService();
			PositionSmsManager.getService();
			Global.cache_Statu = getSharedPreferences("CACHE_STATUS", Context.MODE_PRIVATE);
			Intent intent = new Intent(Logo.this, Map.class);
			startActivity(intent);
			Logo.this.finish();
		} else {
			showDialog(INITFAILED_DLG);
		}
	}

	private void playAnimation() {
		View logoForward = findViewById(R.id.img_circle);
		if (logoForward != null) {
			ImageView login = (ImageView) logoForward;
			login.setImageResource(R.anim.logo_circle);
			AnimationDrawable animation = (AnimationDrawable) login
					.getDrawable();
			
			// Stopping before starting restarts the frame animation, which matters because
			// playAnimation runs again on every focus gain.
			animation.stop();
			animation.start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			playAnimation();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (tm != null) {
			tm.listen(psl, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back is consumed, so the user cannot leave the splash during initialisation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlgLoad = null;
		switch (id) {
		case INITFAILED_DLG:
			dlgInitFailed = new AlertDialog.Builder(this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
							R.string.dialog_exit_title).setMessage(
									Tool.getString(this,
											R.string.text_initmapdataerror))
											.setPositiveButton(R.string.alert_dialog_ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dismissDialog(INITFAILED_DLG);
															Logo.this
															.finish();
														}
													}).setCancelable(false).create();
			dlgLoad = dlgInitFailed;
			break;
		}
		return dlgLoad;
	}
	

    /**
     * Asks for one running task and checks its top activity's class name against this package
     * prefix, so any of the app's own screens counts as active.
     */
    public boolean isAppActive() {
    	ActivityManager am = (ActivityManager) this
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
	    ComponentName cn = list.get(0).topActivity;
	    return cn.getClassName().startsWith("com.autonavi.xmgd.navigator.phone.moto.xt910");
	}
    
    /**
     * Each tick measures the time since startTime; past 5000 ms it stops and proceeds, and it also
     * stops and proceeds as soon as TTS is absent or idle.
     */
    private GDTimer ttsTimer= new GDTimer(200, new ITimerListener() {
		
		@Override
		public void onTimer() {
			Calendar c=Calendar.getInstance();
			long duration=c.getTimeInMillis()-startTime;
			if(duration>5*1000){
				ttsTimer.stop();
				goNextActivity();
			} else if (TtsService.getService()==null||!TtsService.getService().isPlaying()){
				ttsTimer.stop();
				goNextActivity();
			}
		}
	});
}
