/*
 * Starts up and shuts down the navigation middleware as a process-wide singleton, and offers small
 * device helpers. create() runs an ordered chain of init steps that share static state:
 * initResource sets NAVIDATA, the base data path that the licence, TTS, safety and map engine
 * steps all build on. Settings are loaded before any step that reads them, and the map engine is
 * initialised before its parameters are set. The chain stops at the first failing step and records
 * its name in lastError. destroy() tears the subsystems down in a fixed order and clears the
 * singleton, so the next getApp() builds a fresh App.
 */
package com.autonavi.xmgd.middleware.app;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.ThemeObject;
import com.autonavi.xmgd.middleware.map.WholeViewObject;
import com.autonavi.xmgd.middleware.map.ZoomObject;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.FavoriteChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.Map3Dand25DChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.ScreenActiveNotifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.WholeViewNotifier;
import com.autonavi.xmgd.middleware.notifier.ZoomNotifier;
import com.autonavi.xmgd.middleware.utility.MapPictureRes;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.meltadex.acra.AutoNaviCrashReport;
import com.meltadex.dog50.DogEngine50;
import com.meltadex.mek.Const;
import com.meltadex.mek.GPSPARAMETER;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.NAVIVERSION;
import com.meltadex.tts.TtsService;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class App
{
	
	/**
	 * lastError is static, so it outlives destroy(). initialize() overwrites it with the name of
	 * the first init step that fails, and a successful run leaves the previous text in place.
	 */
	public static void setLastError(String s){
		lastError = s;
	}
	
	public static String getLastError(){
		return lastError;
	}

	/**
	 * Version triple of this library. It is fixed at class load and shown in the startup log and
	 * in crash reports.
	 */
	public static final class JarVersion
	{
		
		/**
		 * Holds major, minor and patch, in that order. toString reads it from the last index down.
		 */
		private int parts[] = new int[3];
		
		JarVersion(int i, int j, int k){
			parts[0] = i;
			parts[1] = j;
			parts[2] = k;
		}
	
		// Drops trailing zero parts; all-zero versions print in full.
		@Override
		public String toString(){
			// Finds the highest index holding a nonzero part and joins parts 0 to that index with
			// dots. (0,9,132) gives "0.9.132", (1,2,0) gives "1.2" and (1,0,0) gives "1". Only
			// (0,0,0) reaches the final return.
			String s = "";
			for(int i = parts.length - 1; i >= 0;i --){
				if(parts[i] == 0){
					continue;
				}
				s = "";
				int j = 0;
				do {
					if(j > i){
						break;
					}
					s = (new StringBuilder(String.valueOf(s))).append(parts[j]).toString();
					if(j != i){
						s = (new StringBuilder(String.valueOf(s))).append(".").toString();
					}
					j++;
				} while(true);
				return s;
			}
			
			return (new StringBuilder(String.valueOf(parts[0]))).append(".").append(parts[1]).append(".").append(parts[2]).toString();
		}
	}


	/**
	 * Private, so the only way to get an instance is getApp(). TTS use is on by default, and the
	 * configuration snapshot starts empty until refreshConfiguration() fills it.
	 */
	private App(){
		toast = null;
		createSuccess = false;
		developerCall = false;
		mMEKMutexLock = false;
		registeredByUI = false;
		useTTSService = true;
		configuration = new Configuration();
		mVersion = new NAVIVERSION();
	}
	
	/**
	 * Lazily creates the singleton. The method is synchronized so that two threads calling it at
	 * once cannot each build an App.
	 */
	public static synchronized App getApp(){
		if(instance == null){
			instance = new App();
		}
		return instance;
	}
	
	public static JarVersion getVersion(){
		return version;
	}

	/**
	 * Commits a false ACRA_KILL_PROCESS flag to private preferences with a synchronous commit
	 * before any init runs. Then it runs the whole init chain and caches the result for
	 * hasCreateSuccess().
	 */
	public boolean create(Context context1){
		SharedPreferences sharedPreferences = context1.getSharedPreferences("ACRA_KILL_PROCESS", 0);
		android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("KEY_ACRA_KILL_PROCESS", false);
		editor.commit();
		createSuccess = initialize(context1);
		return createSuccess;
	}

	public void setInitializeCaller(boolean flag){
		developerCall = flag;
	}

	public boolean isDeveloperCall(){
		return developerCall;
	}

	/**
	 * When true, initialize() skips initFirst, initResource, initCrashReport, initYaho and
	 * initRegister. The caller must then have run those public steps itself, because later steps
	 * need the context, NAVIDATA and package name that they set.
	 */
	public void setRegisteByUI(boolean flag){
		registeredByUI = flag;
	}

	/**
	 * The same flag decides whether initialize() starts TTS and whether destroy() frees it. Change
	 * it only between those calls so the two stay paired.
	 */
	public void setUseTTSService(boolean flag){
		useTTSService = flag;
	}

	public boolean isUseTTSService(){
		return useTTSService;
	}

	public Context getApplicationContext(){
		return context;
	}

	public boolean hasCreateSuccess(){
		return createSuccess;
	}

	public void expandMemoryHeap(){
	}
	
	/**
	 * Lists at most the two most recent running tasks and shows them in the shared toast. Needs
	 * initFirst to have set the context.
	 */
	public void showTaskInfo(){
		ActivityManager activitymanager = (ActivityManager)context.getSystemService("activity");
		List list = activitymanager.getRunningTasks(2);
		String s = "";
		android.app.ActivityManager.RunningTaskInfo runningtaskinfo;
		// The update clause runs after the body, so each task read by next() in the body is
		// appended as one "ID=...,TopActivity:..." line before the loop tests hasNext() again.
		for(Iterator iterator = list.iterator(); iterator.hasNext(); s = (new StringBuilder(String.valueOf(s))).append("ID=").append(runningtaskinfo.id).append(",TopActivity:").append(runningtaskinfo.topActivity.getClassName()).append(",Num=").append(runningtaskinfo.numActivities).append(",RunningNum=").append(runningtaskinfo.numRunning).append("\n").toString()){
			runningtaskinfo = (android.app.ActivityManager.RunningTaskInfo)iterator.next();
		}
		showToast(s);
	}
	
	/**
	 * Logs the uid of every running app process, one per line, under the "test" tag.
	 */
	public void showApplication(){
		ActivityManager activitymanager = (ActivityManager)context.getSystemService("activity");
		List runningAppProcesses = activitymanager.getRunningAppProcesses();
		String s = "";
		for(Iterator iterator = runningAppProcesses.iterator(); iterator.hasNext();){
			android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (android.app.ActivityManager.RunningAppProcessInfo)iterator.next();
			s = (new StringBuilder(String.valueOf(s))).append("ID=").append(runningAppProcessInfo.uid).append("\n").toString();
		}
		Log.i("test", s);
	}
	
	/**
	 * 0 until initMek runs, then 1 if the map engine initialised and 2 if it did not.
	 */
	public int getMekInitializeStatus(){
		return mekInitializeStatus;
	}

	/**
	 * Puts the size in both 16-bit halves. For 20: 20<<16 is 0x140000, and OR 20 gives 0x140014.
	 * Sizes above 0xffff would leak into the high half, so inputs are expected in 0..0xffff.
	 */
	public static int composeMEKFontSize(int i){
		return i << 16 & 0xffff0000 | i;
	}

	/**
	 * Recovers the low half: 0x140014 gives 20.
	 */
	public static int decomposeMEKFontSize(int i){
		return i & 0xffff;
	}

	/**
	 * Each step depends on the ones before it. Settings feed TTS role, theme, engine parameters
	 * and day/night mode, the engine must exist before parameters are set, and components need
	 * resource sizes and the context. An else-if chain stops at the first failure.
	 */
	private boolean initialize(Context context1){
		boolean flag;
		if(!registeredByUI)
		{

			if (!initFirst(context1)) {
				lastError = "initFirst() fail.";
				return false;
			}

			if (!initResource()) {
				lastError = "initResource() fail.";
				return false;
			}

			if (!initCrashReport()) {
				lastError = "initCrashReport() fail.";
				return false;
			}

			if (!initYaho()) {
				lastError = "initYaho() fail.";
				return false;
			}

			if (!initRegister()) {
				lastError = "initRegister() fail.";
				return false;
			}
		}

		// From here the steps always run, whoever did the early setup. initTts is skipped entirely
		// when TTS use is off.
		if(!initSetting()){
			lastError = "initSetting() fail.";
			flag = false;
		} else if(useTTSService && !initTts()) {
			lastError = "initTTS() fail.";
			flag = false;
		} else if(!initDog()) {
			lastError = "initDog() fail.";
			flag = false;
		} else if(!initTheme()) {
			lastError = "initTheme() fail.";
			flag = false;
		} else if(!initMek()) {
			lastError = "initMek() fail.";
			flag = false;
		} else if(!initMekParam()){
			lastError = "initMekParam() fail.";
			flag = false;
		} else if(!initComponents()) {
			lastError = "initComponents() fail.";
			flag = false;
		} else if(!initNotifiers()) {
			lastError = "initNotifiers() fail.";
			flag = false;
		} else if(!initOthers()) {
			lastError = "initOthers() fail.";
			flag = false;
		} else {
			Log.d("middleware", (new StringBuilder("JarVersion=")).append(getVersion().toString()).toString());
			flag = true;
		}

		return flag;
	}

	/**
	 * Sets NAVIDATA and ImageOnSDCard. Resource.getResource() is called first so the resource
	 * object exists before its fields are read.
	 */
	public boolean initResource(){
		Resource.getResource();
		NAVIDATA = Resource.getResource().mNavidata;
		int ai[] = getScreenSize();
		// Sorts the two sides so orientation does not matter. A landscape 800x480 display becomes
		// "480x800" and picks WVGA/. 600x1024 and any unlisted size also use WVGA/.
		int i = Math.min(ai[0], ai[1]);
		int j = Math.max(ai[0], ai[1]);
		String s = (new StringBuilder(String.valueOf(i))).append("x").append(j).toString();
		if(s.equalsIgnoreCase("240x320")){
			ImageOnSDCard = (new StringBuilder(String.valueOf(Resource.getResource().mImageOnSDCard))).append("QVGA/").toString();
		}
		else if(s.equalsIgnoreCase("320x480")){
			ImageOnSDCard = (new StringBuilder(String.valueOf(Resource.getResource().mImageOnSDCard))).append("HVGA/").toString();
		}
		else if(s.equalsIgnoreCase("480x800")){
			ImageOnSDCard = (new StringBuilder(String.valueOf(Resource.getResource().mImageOnSDCard))).append("WVGA/").toString();
		}
		else if(s.equalsIgnoreCase("480x854")){
			ImageOnSDCard = (new StringBuilder(String.valueOf(Resource.getResource().mImageOnSDCard))).append("WFVGA/").toString();
		}
		else if(s.equalsIgnoreCase("600x1024")){
			ImageOnSDCard = (new StringBuilder(String.valueOf(Resource.getResource().mImageOnSDCard))).append("WVGA/").toString();
		}
		else{
			ImageOnSDCard = (new StringBuilder(String.valueOf(Resource.getResource().mImageOnSDCard))).append("WVGA/").toString();
		}
		return true;
	} 

	private boolean destroyResource(){
		Resource.getResource().destroy();
		return true;
	}

	public boolean initYaho(){
		// Loads the "yaho" file under NAVIDATA. Only a return of 2 counts as success, and the
		// loaded fields are read by initRegister, initMekParam and the licence calls.
		return (Yaho.load(new StringBuilder(String.valueOf(NAVIDATA)).append("yaho").toString()) == 2);
	}

	private boolean destroyBase(){
		return true;
	}

	/**
	 * Checks the user licence and, if that check returns 0, tries to register.
	 */
	public boolean initRegister(){
		
		NAVIVERSION naviversion = new NAVIVERSION();
		short word0 = 0;
		// word0 stays 0 if the map data version cannot be read.
		if(1 == MapEngine.MEK_GetVersion((new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString(), naviversion)){
			word0 = naviversion.Map.nData1;
		}

		int j;
		// Yaho files with Version below 2 have no data version or model number, so the map data
		// version and model 1 are used instead.
		if(Yaho.Version < 2)
			j = word0;
		else
			j = Yaho.DataVersion;

		int k;
		if(Yaho.Version < 2)
			k = 1;
		else
			k = Yaho.ModelNo;

		int _flag = 0;

		// RegisteType picks the validation call. Any value other than 0 or 1 leaves _flag at 0,
		// which leads to a registration attempt.
		if(Yaho.RegisteType == 0)
			_flag = MapEngine.MEK_IsValidateUserToC(NAVIDATA, "1234567890", j, Yaho.ClientNo, k, 24);
		else
		{
			if(Yaho.RegisteType == 1)
				_flag = MapEngine.MEK_IsValidateUser(NAVIDATA, "1234567890", j, Yaho.ClientNo, k, 24);
		}

		boolean flag = true;
		// The install-code result is not used. Success then depends only on MEK_Register returning
		// nonzero, using Yaho's ActiveCode when Version is above 0 and the fixed code otherwise.
		if(_flag == 0)
		{
			MapEngine.MEK_GetInstallCode("024001600001100130000001", "1234567890");
			flag = 0 != MapEngine.MEK_Register(Yaho.Version > 0 ? Yaho.ActiveCode : "HK4WGR9ALKGZHTZD3ZSVNCP4");
		}

		return flag;
	}

	private boolean destroyHook(){
		return true;
	}

	private boolean initSetting(){
		// Creates and loads settings from the context set by initFirst. Every later step that
		// calls getValue relies on this having run.
		Setting.getObject().create(context).load();
		return true;
	}

	/**
	 * Saves before destroy so the current values are persisted while the settings object still
	 * exists.
	 */
	private boolean saveSetting(){
		Setting.getObject().save();
		Setting.getObject().destroy();
		return true;
	}


	private boolean initTts(){

		// The cache directory is built from the package name, so initFirst must have run first.
		String cachedir = (new StringBuilder("/data/data/")).append(applicationPackageName).append("/").toString();
		TtsService ttsService = TtsService.getService(context, NAVIDATA, TTSDATA, cachedir);
		if(ttsService != null){
			// Role and language are applied before the first play call, so the welcome prompt
			// already uses them.
			int i = Setting.getObject().getValue(Setting.SETTING_ROLE);
			TtsService.getService().setRole(1280, i);
			TtsService.getService().setLanguage(getSystemLanguage());
			Resource.getResource().loadWelcomeText();
			if(Resource.getResource().mWelcomeVoice != null){
				// The welcome text is prefixed with a fixed "[z1]" tag and converted with
				// Tool.getBytes before it is handed to the engine.
				byte abyte0[] = Tool.getBytes((new StringBuilder("[z1]")).append(Resource.getResource().mWelcomeVoice).toString());
				TtsService.getService().play(abyte0);
			}
			else{
				// With no welcome text, silence is played instead, so the service is still
				// exercised once at startup.
				TtsService.getService().playSilence();
			}
		}
		return ttsService != null;
	}

	private boolean freeTts(){
		TtsService.getService().freeService();
		return true;
	}

	private boolean initDog(){
		
		boolean flag;
		// Both the data and working paths are NAVIDATA + "mapdata/". Only a return of 1 counts as
		// success.
		if(1 == DogEngine50.ASE_Initialize((new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString(), (new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString()))
			flag = true;
		else
			flag = false;
		if(flag){
			// getSystemLanguage returns 1 only for locales that are neither simplified nor
			// traditional Chinese. Such locales pass 1 here, and both Chinese variants pass 0.
			DogEngine50.ASE_SetSystemParam(getSystemLanguage() == 1 ? 1 : 0);
		}

		return flag;
	}

	private boolean destroyDog(){
		return 1 == DogEngine50.ASE_Final();
	}

	private boolean initTheme(){
		// The theme index comes from the custom-map setting, which is why settings load first.
		return ThemeObject.getObject().create(Setting.getObject().getValue(Setting.SETTING_CUSTOMMAP));
	}

	private boolean destroyTheme(){
		return ThemeObject.getObject().destroy();
	}

	private boolean initMek(){
		boolean flag;
		// All three engine paths are NAVIDATA + "mapdata/". The outcome is also stored in
		// mekInitializeStatus for callers that check it after a failed create().
		flag = 1 == MapEngine.MEK_Initialize((new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString(),
				(new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString(),
				(new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString());
		if(flag){
			mekInitializeStatus = 1;
			return true;
		} else {
			mekInitializeStatus = 2;
			return false;
		}
	}

	private boolean releaseMek(){
		MapEngine.MEK_Release();
		return true;
	}

	private boolean initMekParam(){
		MapEngine.MEK_SetParam(Const.GD_MAPWIN_SIZE, 0x3200190);
		MapEngine.MEK_SetParam(Const.GD_ZOOMWIN_SIZE, 0x3200190);
		MapEngine.MEK_SetParam(Const.GD_WHOLEVIEW_SIZE, 0x3200190);
		// The first Yaho config flag switches between the 3D setup with its two extra parameters
		// and plain 3D type 0.
		if(Yaho.config[0] == true)
		{
			MapEngine.MEK_SetParam(Const.GD_MAP_3DTYPE, 1);
			MapEngine.MEK_SetParam(Const.GD_MAP_3DBLCMODE, 1);
			MapEngine.MEK_SetParam(Const.GD_2D_BLOCK, 1);
		}
		else
		{
			MapEngine.MEK_SetParam(Const.GD_MAP_3DTYPE, 0);
		}

	
		MapEngine.MEK_MoveMap(3, 0, 0);
		MapEngine.MEK_SetParam(Const.GD_CAR_DIR_NUM, 32);
		MapEngine.MEK_SetParam(Const.GD_ICON_SIZE, 0x190019);
		MapEngine.MEK_SetParam(Const.GD_OVERSPEED_WARN, 0);
		// The font-size setting is an index into Resource.mFontSize, and the chosen size is packed
		// into both halves before it is passed on.
		MapEngine.MEK_SetParam(Const.GD_FONT_SIZE, composeMEKFontSize(Resource.getResource().mFontSize[Setting.getObject().getValue(Setting.SETTING_FONTSIZE)]));
		MapEngine.MEK_SetParam(Const.GD_POI_DENSITY, Setting.getObject().getValue(Setting.SETTING_MAPDETAIL));
		MapEngine.MEK_SetParam(Const.GD_DEMO_SPEED, Setting.getObject().getValue(Setting.SETTING_DEMOSPEED));
		MapEngine.MEK_SetParam(Const.GD_MAP_MODE, Setting.getObject().getValue(Setting.SETTING_VIEWMODE));
		MapEngine.MEK_SetParam(Const.GD_PATH_COMPUTE_RULE, Setting.getObject().getValue(Setting.SETTING_COMPUTERULE));
		MapEngine.MEK_SetParam(Const.GD_POI_PRIORITY, Setting.getObject().getValue(Setting.SETTING_PRIORITY));
		GPSPARAMETER gpsparameter = new GPSPARAMETER();
		// Read-modify-write: mode 0 reads the current GPS parameters, and they are written back
		// with mode 1 only if the read returned 1.
		if(1 == MapEngine.MEK_GpsParameter(gpsparameter, (short)0)){
			gpsparameter.siBadSpeedAngle = 10;
			gpsparameter.siBadSpeedPos = 8;
			MapEngine.MEK_GpsParameter(gpsparameter, (short)1);
		}
		MapEngine.MEK_SetParam(Const.GD_LANGUAGE, getSystemLanguage());
		MapEngine.MEK_SetParam(Const.GD_SOUND_FREQUENCY, Setting.getObject().getValue(Setting.SETTING_VOICEFREQ));
		return true;
	}

	private boolean saveMekParam(){
		MapEngine.MEK_SaveParam();
		return true;
	}

	private boolean initComponents(){
		// Refreshes the stored configuration here so that later onConfigurationChanged calls
		// compare against the state the components were sized for.
		refreshConfiguration();
		int ai[] = getScreenSize();
		MapObject.getObject().create(context).setSize(ai[0], ai[1]);
		int i;

		// 0 for portrait, 1 for landscape
		if(ai[0] < ai[1])
		{
			i = 0;
		}
		else
		{
			i = 1;
		}

		// i picks the portrait (0) or landscape (1) row of the resource size tables. A square
		// screen counts as landscape. Each row holds four values passed straight to setSize.
		ZoomObject.getObject().create(context).setSize(Resource.getResource().mZoomCrossSize[i][0], Resource.getResource().mZoomCrossSize[i][1], Resource.getResource().mZoomCrossSize[i][2], Resource.getResource().mZoomCrossSize[i][3]);
		WholeViewObject.getObject().create(context).setSize(Resource.getResource().mWholeViewSize[i][0], Resource.getResource().mWholeViewSize[i][1], Resource.getResource().mWholeViewSize[i][2], Resource.getResource().mWholeViewSize[i][3]);
		return true;
	}

	private boolean destroyComponents(){
		MapObject.getObject().destroy();
		ZoomObject.getObject().destroy();
		WholeViewObject.getObject().destroy();
		return true;
	}

	private boolean initNotifiers(){
		int i = 0;
		// 0 and 1 trigger a fixed day/night value. 2 triggers with no argument, and any other
		// value triggers nothing.
		i = Setting.getObject().getValue(Setting.SETTING_THEMEMODE);
		if(i == 0)
		{
			DayNightNotifier.getNotifier().trigger(Integer.valueOf(0));
		}
		else if(i == 1)
		{
			DayNightNotifier.getNotifier().trigger(Integer.valueOf(1));
		}
		else
		{
			if(i == 2)
			{
				DayNightNotifier.getNotifier().trigger();
			}
		}
		return true;
	}
	private boolean destroyNotifiers(){
		// Every notifier singleton is destroyed here, including ones that this init chain never
		// triggers.
		ScreenActiveNotifier.getNotifier().destroy();
		DayNightNotifier.getNotifier().destroy();
		LocationNotifier.getNotifier().destroy();
		MapCenterChangedNotifier.getNotifier().destroy();
		MapViewChangedNotifier.getNotifier().destroy();
		NavigateNotifier.getNotifier().destroy();
		RouteNotifier.getNotifier().destroy();
		SettingChangedNotifier.getNotifier().destroy();
		ZoomNotifier.getNotifier().destroy();
		Map3Dand25DChangedNotifier.getNotifier().destroy();
		WholeViewNotifier.getNotifier().destroy();
		FavoriteChangedNotifier.getNotifier().destroy();
		return true;
	}

	public boolean initCrashReport(){
		boolean flag = false;
		if(MapEngine.MEK_GetVersion((new StringBuilder(String.valueOf(NAVIDATA))).append("mapdata/").toString(), mVersion) > 0)
		{
			AutoNaviCrashReport.AddCustomData("app_version", Resource.getResource().mApkVersion);//加载apk版本号
			AutoNaviCrashReport.AddCustomData("mek_version", Tool.getString(mVersion.Engine.szVersion));//加载MEK版本号
			AutoNaviCrashReport.AddCustomData("jar_version", version.toString());//加载Jar版本号
			AutoNaviCrashReport.AddCustomData("data_version", Tool.getString(mVersion.Map.szVersion));//加载地图数据版本号
			flag = true;
		}
		return flag;
	}

	private boolean destroyTail(){
		return true;
	} 

	private boolean initOthers(){
		MapObject.getObject().initOthers();
		return true;
	}

	/**
	 * Every teardown step runs even if an earlier one fails, and each failure adds one to the
	 * counter. Settings are saved before components go away, and TTS is freed only when it was
	 * started.
	 */
	public boolean destroy(){
		int i = 0;
		if(!destroyBase()){
			i++;
		}

		if(!destroyHook()){
			i++;
		}

		if(!saveSetting()){
			i++;
		}

		if(!destroyComponents()){
			i++;
		}

		if(useTTSService){
			if(!freeTts()){
				i++;
			}
		}

		if(!destroyDog()){
			i++;
		}

		if(!destroyTheme()){
			i++;
		}

		if(!destroyNotifiers()){
			i++;
		}

		// Engine parameters are saved while the engine is still initialised, before releaseMek.
		if(!saveMekParam()){
			i++;
		}

		if(!releaseMek()){
			i++;
		}

		if(!destroyResource()){
			i++;
		}

		if(!destroyTail()){
			i++;
		}

		MapPictureRes.getRes().destroy();
		// Clearing the static reference makes the next getApp() build a new App with default
		// flags.
		instance = null;
		return i == 0;
	}

	public String getApplicationPackageName(){
		return applicationPackageName;
	}

	/**
	 * Returns {width, height} of the default display in its current orientation, so the two values
	 * swap when the screen rotates.
	 */
	public int[] getScreenSize(){
		WindowManager windowmanager = (WindowManager)context.getSystemService("window");
		Display display = windowmanager.getDefaultDisplay();
		return (new int[] {
			display.getWidth(), display.getHeight()
		});
	}
	
	public void showToast(String s, int i, int j){
		// One Toast is built lazily with placeholder text and then reused, so a new message
		// replaces any toast still showing.
		if(toast == null){
			toast = Toast.makeText(context, "null", 1);
		}
		if(toast != null){
			toast.setText(s);
			// Gravity 51 is TOP|LEFT in Android's Gravity constants, so the offsets are measured
			// from the top-left corner.
			toast.setGravity(51, i, j);
			toast.show();
		}
	}

	public void showToast(String s){
		if(toast == null){
			toast = Toast.makeText(context, "null", 1);
		}
		if(toast != null){
			toast.setText(s);
			// Gravity 17 is CENTER, so this overload always shows the message centred with no
			// offset.
			toast.setGravity(17, 0, 0);
			toast.show();
		}
	}

	/**
	 * Resolves a string resource id. An unknown id is silently ignored and no toast appears.
	 */
	public void showToast(int i, int j, int k){
		try{
			showToast(context.getResources().getString(i), j, k);
		}
		catch(Resources.NotFoundException notfoundexception) { }
	}

	public void showToast(int i){
		try{
			showToast(context.getResources().getString(i));
		}
		catch(Resources.NotFoundException notfoundexception) { }
	}

	public void cancelToast(){
		if(toast != null){
			toast.cancel();
		}
	}

	public int getSystemGpsStatus(){
		ContentResolver contentresolver = context.getContentResolver();
		// Reads the comma-separated list of allowed location providers from secure settings and
		// returns 1 if it contains "gps", else 0.
		String s = Settings.Secure.getString(contentresolver, "location_providers_allowed");
		return s == null || s.indexOf("gps") == -1 ? 0 : 1;
	}

	public int getSystemNetworkGpsStatus(){
		ContentResolver contentresolver = context.getContentResolver();
		String s = Settings.Secure.getString(contentresolver, "location_providers_allowed");
		return s == null || s.indexOf("network") == -1 ? 0 : 1;
	}

	/**
	 * Maps the UI locale to the codes passed to the engines: 0 for simplified Chinese and 2 for
	 * traditional Chinese.
	 */
	public int getSystemLanguage(){

		Locale loc = context.getResources().getConfiguration().locale;
	
		int lang;
		if(loc.equals(Locale.SIMPLIFIED_CHINESE))
		{
			//简体中文
			lang = 0; 
		}
		else
		{
			if(loc.equals(Locale.TRADITIONAL_CHINESE))
			{
				//繁体中文
				lang = 2;
			}
			else
			{
				// Every other locale, including plain "zh" without a country, maps to 1.
				lang = 1;
			}
		}
		return lang;
	}

	public String getImei(){
		// getDeviceId can return null, for example on devices without telephony. A fixed 15-digit
		// string is returned in that case, so callers always get a non-null value.
		String imei = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
		if(imei == null)
		{
			imei = "123456789012345";
		}
		return imei;
	}

	private void refreshConfiguration(){
		applyConfiguration(context.getResources().getConfiguration());
	}

	private void applyConfiguration(Configuration newConfig){
		setTo(configuration, newConfig);
	}

	/**
	 * Stores the context and package name that almost every later step uses, snapshots the
	 * configuration and loads the road nine-patch images.
	 */
	public boolean initFirst(Context context1){
		context = context1;
		applicationPackageName = context.getPackageName();
		refreshConfiguration();
		MapPictureRes.getRes().loadRoadNinePatch(context);
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig){
		// The components get the old snapshot and the new configuration before the snapshot is
		// updated, so they can compare the two. An unchanged configuration is ignored.
		if(!configuration.equals(newConfig)){
			MapObject.getObject().onConfigurationChanged(configuration, newConfig);
			ZoomObject.getObject().onConfigurationChanged(configuration, newConfig);
			WholeViewObject.getObject().onConfigurationChanged(configuration, newConfig);
			applyConfiguration(newConfig);
		}
	}

	/**
	 * Copies only the listed fields into target. A null source locale leaves the target's
	 * locale unchanged, and a non-null one is cloned so the snapshot holds its own Locale object.
	 */
	public static final void setTo(Configuration target, Configuration source){
		target.fontScale = source.fontScale;
		target.mcc = source.mcc;
		target.mnc = source.mnc;
		if(source.locale != null){
			target.locale = (Locale)source.locale.clone();
		}
		target.touchscreen = source.touchscreen;
		target.keyboard = source.keyboard;
		target.keyboardHidden = source.keyboardHidden;
		target.hardKeyboardHidden = source.hardKeyboardHidden;
		target.navigation = source.navigation;
		target.navigationHidden = source.navigationHidden;
		target.orientation = source.orientation;
		target.screenLayout = source.screenLayout;
	}

	public static App instance;
	public static final String MAPDATA = "mapdata/";
	public static final String SAVE_ROUTE = "saveroute.dat";
	public static final String DOGDATA = "safedata.pat";
	public static final String HOME_POI = "home.dat";
	public static final String FONT = "stht_gbk_unicode.stc";
	public static final String RES_3D_50 = "res3d/";
	public static final String THEME50 = "Theme50.dat";
	public static final String SAVE_JPG = "CameraNavi/";
	public static final String RT_DATA = "mapdata/RT_Data/";
	public static final String MAP_V = "map_v.dat";
	private Context context;
	public static final String TAG = "middleware";
	public static final String YAHO = "yaho";
	public static final String TTSDATA = "Resource5.irf";
	private Toast toast;
	/**
	 * Base data directory, set by initResource. Every path built in this class starts with it, so
	 * it must be set before any engine step runs.
	 */
	public static String NAVIDATA;
	/**
	 * Resource image directory with a screen-class folder appended by initResource.
	 */
	public static String ImageOnSDCard;
	private String applicationPackageName;
	private boolean createSuccess;
	private boolean developerCall;
	public boolean mMEKMutexLock;
	private boolean registeredByUI;
	private boolean useTTSService;
	private static String lastError = "";
	
	/**
	 * 0 before initMek runs, 1 after success and 2 after failure.
	 */
	private int mekInitializeStatus;

	/**
	 * Last configuration applied by refreshConfiguration or onConfigurationChanged, used to detect
	 * real changes.
	 */
	private Configuration configuration;
	/**
	 * Filled by initCrashReport's MEK_GetVersion call and then read for the engine and map-data
	 * version strings it reports.
	 */
	public final NAVIVERSION mVersion;
	private static JarVersion version = new JarVersion(0, 9, 132);
}
