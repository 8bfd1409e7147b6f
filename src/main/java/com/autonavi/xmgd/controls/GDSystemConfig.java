/*
 * Translates the local item ids 0 to 20 into keys of the middleware Setting object and reads,
 * writes or resets values through it. The constructor fetches that object once, and getValue,
 * putValue and reset all go through it, holding no cached values of their own. Values pass through
 * unchanged except for the role item, whose stored ids 3 and 15 appear to callers as 0 and 1. The
 * three font-size fields copy entries from the shared Resource object when an instance is built.
 */
package com.autonavi.xmgd.controls;

import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.app.Setting;

/**
 * Maps local setting item ids to the middleware settings.
 */
public class GDSystemConfig {
	/**
	 * Field initializers run before the constructor body, so Resource must already hold an
	 * mFontSize array of at least three entries when an instance is created; the ints are copied
	 * then and do not follow later changes to the array.
	 */
	public final int FONT_SIZE_SMALL = Resource.getResource().mFontSize[0];
	public final int FONT_SIZE_MIDDLE = Resource.getResource().mFontSize[1];
	public final int FONT_SIZE_LARGE = Resource.getResource().mFontSize[2];
	private Setting setting;

	/**
	 * These ids are final ints with constant initializers, so they are compile-time constants and
	 * can serve as the case labels below, yet they are not static, so callers need an instance to
	 * name them.
	 */
	public final int GDSETTING_FONTSIZE = 0;
	public final int GDSETTING_VIEWMODE = 1;
	public final int GDSETTING_MAPDETAIL = 2;
	public final int GDSETTING_THEMEMODE = 3;
	public final int GDSETTING_CARMODE = 4;
	public final int GDSETTING_LOWENERGY = 5;
	public final int GDSETTING_WEATHER = 6;
	public final int GDSETTING_REALTRAFFIC = 7;
	public final int GDSETTING_DEMOSPEED = 8;
	public final int GDSETTING_AUTOBACKCAR = 9;
	public final int GDSETTING_VOICE = 10;
	public final int GDSETTING_VOICEFREQ = 11;
	public final int GDSETTING_ROLE = 12;
	public final int GDSETTING_CUSTOMMAP = 13;
	public final int GDSETTING_AUTOZOOMFONT = 14;
	public final int GDSETTING_WAKELOCK = 15;
	public final int GDSETTING_MOVEMODE = 16;
	public final int GDSETTING_DOG = 17;
	public final int GDSETTING_ROADBOOK = 18;
	public final int GDSETTING_PRIORITY = 19;
	public final int GDSETTING_DEBUGMODE = 20;
	
	public GDSystemConfig(){
		setting = Setting.getObject();
	}
	
	/**
	 * @return the stored value, or -1 for an unknown item
	 */
	public int getValue(int item){
		// Each known id reads the matching Setting key, for example GDSETTING_VOICE (10) reads
		// Setting.SETTING_VOICE, and any id outside 0 to 20, such as 21, falls to the default.
		switch(item){
		case GDSETTING_FONTSIZE:{
			return setting.getValue(Setting.SETTING_FONTSIZE);
		}
		case GDSETTING_VIEWMODE:{
			return setting.getValue(Setting.SETTING_VIEWMODE);
		}
		case GDSETTING_MAPDETAIL:{
			return setting.getValue(Setting.SETTING_MAPDETAIL);
		}
		case GDSETTING_THEMEMODE:{
			return setting.getValue(Setting.SETTING_THEMEMODE);
		}
		case GDSETTING_CARMODE:{
			return setting.getValue(Setting.SETTING_CARMODE);
		}
		case GDSETTING_LOWENERGY:{
			return setting.getValue(Setting.SETTING_LOWENERGY);
		}
		case GDSETTING_WEATHER:{
			return setting.getValue(Setting.SETTING_WEATHER);
		}
		case GDSETTING_REALTRAFFIC:{
			return setting.getValue(Setting.SETTING_REALTRAFFIC);
		}
		case GDSETTING_DEMOSPEED:{
			return setting.getValue(Setting.SETTING_DEMOSPEED);
		}
		case GDSETTING_AUTOBACKCAR:{
			return setting.getValue(Setting.SETTING_AUTOBACKCAR);
		}
		case GDSETTING_VOICE:{
			return setting.getValue(Setting.SETTING_VOICE);
		}
		case GDSETTING_VOICEFREQ:{
			return setting.getValue(Setting.SETTING_VOICEFREQ);
		}
		case GDSETTING_ROLE:{
			// stored role id 3 maps to 0, 15 maps to 1
			int role = setting.getValue(Setting.SETTING_ROLE);
			if(role == 3){
				return 0;
			}else if(role == 15){
				return  1;
			}
			return -1;
		}
		case GDSETTING_CUSTOMMAP:{
			return setting.getValue(Setting.SETTING_CUSTOMMAP);
		}
		case GDSETTING_AUTOZOOMFONT:{
			return setting.getValue(Setting.SETTING_AUTOZOOMFONT);
		}
		case GDSETTING_WAKELOCK:{
			return setting.getValue(Setting.SETTING_WAKELOCK);
		}
		case GDSETTING_MOVEMODE:{
			return setting.getValue(Setting.SETTING_MOVEMODE);
		}
		case GDSETTING_DOG:{
			return setting.getValue(Setting.SETTING_DOG);
		}
		case GDSETTING_ROADBOOK:{
			return setting.getValue(Setting.SETTING_ROADBOOK);
		}
		case GDSETTING_PRIORITY:{
			return setting.getValue(Setting.SETTING_PRIORITY);
		}
		case GDSETTING_DEBUGMODE:{
			return setting.getValue(Setting.SETTING_DEBUGMODE);
		}
		default:
			return -1;
		}
	}
	
	/**
	 * @return true on success, false on failure or for an unknown item
	 */
	public boolean putValue(int item, int value){
		// Known ids write the value to the matching Setting key and return whatever
		// Setting.putValue reports; an unknown id writes nothing and returns false.
		switch(item){
		case GDSETTING_FONTSIZE:{
			return setting.putValue(Setting.SETTING_FONTSIZE, value);
		}
		case GDSETTING_VIEWMODE:{
			return setting.putValue(Setting.SETTING_VIEWMODE, value);
		}
		case GDSETTING_MAPDETAIL:{
			return setting.putValue(Setting.SETTING_MAPDETAIL, value);
		}
		case GDSETTING_THEMEMODE:{
			return setting.putValue(Setting.SETTING_THEMEMODE, value);
		}
		case GDSETTING_CARMODE:{
			return setting.putValue(Setting.SETTING_CARMODE, value);
		}
		case GDSETTING_LOWENERGY:{
			return setting.putValue(Setting.SETTING_LOWENERGY, value);
		}
		case GDSETTING_WEATHER:{
			return setting.putValue(Setting.SETTING_WEATHER, value);
		}
		case GDSETTING_REALTRAFFIC:{
			return setting.putValue(Setting.SETTING_REALTRAFFIC, value);
		}
		case GDSETTING_DEMOSPEED:{
			return setting.putValue(Setting.SETTING_DEMOSPEED, value);
		}
		case GDSETTING_AUTOBACKCAR:{
			return setting.putValue(Setting.SETTING_AUTOBACKCAR, value);
		}
		case GDSETTING_VOICE:{
			return setting.putValue(Setting.SETTING_VOICE, value);
		}
		case GDSETTING_VOICEFREQ:{
			return setting.putValue(Setting.SETTING_VOICEFREQ, value);
		}
		case GDSETTING_ROLE:{
			// 0 maps to role id 3, 1 maps to 15, anything else defaults to 3
			int role = 3;
			if(value == 0){
				role = 3;
			}else if(value == 1){
				role = 15;
			}
			// Example: putValue(GDSETTING_ROLE, 7) stores 3, so a later getValue for the role
			// gives 0, not 7; only 0 and 1 survive a write and read back.
			return setting.putValue(Setting.SETTING_ROLE, role);
		}
		case GDSETTING_CUSTOMMAP:{
			return setting.putValue(Setting.SETTING_CUSTOMMAP, value);
		}
		case GDSETTING_AUTOZOOMFONT:{
			return setting.putValue(Setting.SETTING_AUTOZOOMFONT, value);
		}
		case GDSETTING_WAKELOCK:{
			return setting.putValue(Setting.SETTING_WAKELOCK, value);
		}
		case GDSETTING_MOVEMODE:{
			return setting.putValue(Setting.SETTING_MOVEMODE, value);
		}
		case GDSETTING_DOG:{
			return setting.putValue(Setting.SETTING_DOG, value);
		}
		case GDSETTING_ROADBOOK:{
			return setting.putValue(Setting.SETTING_ROADBOOK, value);
		}
		case GDSETTING_PRIORITY:{
			return setting.putValue(Setting.SETTING_PRIORITY, value);
		}
		case GDSETTING_DEBUGMODE:{
			return setting.putValue(Setting.SETTING_DEBUGMODE, value);
		}
		default:{
			return false;
		}
		}
	}
	
	/**
	 * Delegates straight to Setting.reset; since nothing is cached here, later getValue calls see
	 * whatever the reset left in the middleware.
	 */
	public void reset(){
		setting.reset();
	}
}
