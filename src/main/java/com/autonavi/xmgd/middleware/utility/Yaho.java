/*
 * Loads feature switches and string settings for the map library at maplibPath into static fields
 * read elsewhere. load calls MapEngine.UI_LoadGDConfig and turns each integer entry into a flag
 * indexed by the need* constants. It then reads the returned strings in a fixed order that depends
 * on the returned Version. needCurrentPoint is set true on every path through load. The result is
 * 2 when a config buffer came back, 1 when none did and defaults were used, and 0 when an
 * exception was caught.
 */
package com.autonavi.xmgd.middleware.utility;

import com.meltadex.mek.MapEngine;
import com.meltadex.mek.wrapperByteBuffer;
import com.meltadex.mek.wrapperIntegerBuffer;
import com.meltadex.mek.wrapperwrapperByteBuffer;

/**
 * 从地图库加载的功能配置
 */
public final class Yaho {

	/**
	 * Indexed by the need* constants; null until load or initDefaultConfig runs, and at least MAX
	 * long afterwards.
	 */
	public static boolean[]  config;	
	/**
	 * Replaced by the first three strings whenever load receives a string buffer.
	 */
	public static String[]   RealTrafficUserInfo  = {"REALTRAFFIC_USER_PLACEHOLDER", "REALTRAFFIC_PASSWORD_PLACEHOLDER", "REALTRAFFIC_ID_PLACEHOLDER"};
	
	public static int  RegisteType;
	public static int  DataVersion;
	public static int  ModelNo;
	/**
	 * Syscode and ClientNo keep these defaults unless load reaches the strings that replace them.
	 */
	public static int  Syscode = 3008;
	public static int  ClientNo = 88;
	/**
	 * Holds the value UI_LoadGDConfig returns; values above 0 and above 1 each add two optional
	 * strings to the read order.
	 */
	public static int  Version=0;
	public static String ActiveCode;
	public static String Url="http://activation.example:8080/navisoftware/qdactive.do";
	/**
	 * UI_LoadGDConfig 返回的配置缓存
	 */
	private static wrapperIntegerBuffer         configBuffer;
	/**
	 * Strings returned by the library; each entry's buffer is decoded with Tool.getString.
	 */
	private static wrapperwrapperByteBuffer stringBuffer;
	
	/**
	 * Set to the text of the exception caught in load; a later successful load does not reset it.
	 */
	public static  String exception = "";
	/**
	 * Builds a MAX-length array with every flag off except needCurrentPoint.
	 */
	private static void initDefaultConfig(){
		Yaho.config = new boolean[Yaho.MAX];				
		for (int i = 0; i < Yaho.MAX; ++i) {
			Yaho.config[i] = false;
		}								
		Yaho.config[Yaho.needCurrentPoint] = true;							
	}

	public static int load(String maplibPath) {
		int ret = 0;
		try {
			// New buffers on every call, so data from an earlier load cannot be read as this
			// one's.
			configBuffer  = new wrapperIntegerBuffer();
			stringBuffer = new wrapperwrapperByteBuffer();			
			Version=MapEngine.UI_LoadGDConfig(maplibPath, configBuffer, stringBuffer);
			if (null != configBuffer.buffer) {
				// The max keeps every need* index valid when the library returns fewer entries,
				// e.g. 20 entries give a 41-long array whose entries 20..40 stay false; entries
				// beyond MAX are kept.
				Yaho.config = new boolean[Math.max(configBuffer.buffer.length, Yaho.MAX)];
				int cnt = 0;
				for (int i = 0; i < configBuffer.buffer.length; ++i) {
					// Only the value 1 turns a flag on; any other value leaves it off.
					Yaho.config[i] = configBuffer.buffer[i] == 1;
					cnt += Yaho.config[i] ? 1 : 0;
				}
				String str = String.valueOf(configBuffer.buffer.length) + ","
						+ String.valueOf(cnt) + ","
						+ String.valueOf(null != stringBuffer.wrapper ? stringBuffer.wrapper.length : 0);
				if (null != stringBuffer.wrapper) {
					for (int i = 0; i < stringBuffer.wrapper.length; ++i) {
						str += "..." + Tool.getString(stringBuffer.wrapper[i].buffer);
					}
					// Fixed order: 0-2 RealTrafficUserInfo, 3 ClientNo, then RegisteType and
					// ActiveCode if Version > 0, DataVersion and ModelNo if Version > 1, then
					// Syscode and Url. Version 0 reads 6 strings, 1 reads 8, and 2 or more reads
					// 10.
					int i = 0;
					RealTrafficUserInfo[0] = Tool.getString(stringBuffer.wrapper[i++].buffer);
					RealTrafficUserInfo[1] = Tool.getString(stringBuffer.wrapper[i++].buffer);	
					RealTrafficUserInfo[2] = Tool.getString(stringBuffer.wrapper[i++].buffer);	
					// parseInt throws NumberFormatException on a null or non-numeric string, and
					// too few strings throw ArrayIndexOutOfBoundsException. Either way load ends
					// in the catch with ret 0, keeping fields already assigned and leaving later
					// ones at their previous values.
					ClientNo = Integer.parseInt(Tool.getString(stringBuffer.wrapper[i++].buffer));
					
					if(Version  > 0){
						RegisteType    = Integer.parseInt(Tool.getString(stringBuffer.wrapper[i++].buffer));
						ActiveCode=Tool.getString(stringBuffer.wrapper[i++].buffer);
					}	
					if(Version > 1){						
						DataVersion    = Integer.parseInt(Tool.getString(stringBuffer.wrapper[i++].buffer));
						ModelNo    = Integer.parseInt(Tool.getString(stringBuffer.wrapper[i++].buffer));
					}
					Syscode=Integer.parseInt(Tool.getString(stringBuffer.wrapper[i++].buffer));
					Yaho.Url = Tool.getString(stringBuffer.wrapper[i++].buffer);
				}		
				// Forced on whatever the library returned.
				Yaho.config[Yaho.needCurrentPoint] = true;				
				ret = 2;
			}
			else {
				Yaho.initDefaultConfig();
				ret = 1;
			}
		}
		catch (Exception ex) {
			// ret stays 0; a config array built before the failure is kept, otherwise defaults are
			// installed.
			exception = ex.toString();
			if (null == Yaho.config) {
				Yaho.initDefaultConfig();
			}
			else {
				Yaho.config[Yaho.needCurrentPoint] = true;
			}
		}

		return ret;
	}

	/* be sure to synced with the UI_LoadGDConfig */
	public static final int needReal3D             = 0;
	public static final int needPrintTestString    = 1;
	public static final int needCarMode            = 2;         
	public static final int needMoveMapMode        = 3;
	public static final int needAutoBackCar        = 4;         
	public static final int needPositionSMS        = 5;         
	public static final int needPositionMMS        = 6;         
	public static final int needTour               = 7;         /* 周边游 */
	public static final int needExpo               = 8;         /* 展会 */
	public static final int needPoiSearchByNet     = 9;         /* 网络Poi检索 */
	public static final int needAroudSearchByNet   = 10;         /* 联网自动搜索 */
	public static final int needVoiceSearch        = 11;
	public static final int needVoiceNavi          = 12;        
	public static final int needCurrentPoint       = 13;         /* 当前点信息 */
	public static final int needGesture            = 14;         /* 手势 */
	public static final int needNaviSecretary      = 15;         /* 智能秘书 */
	public static final int needUpdate             = 16;         /* 自动更新 */
	public static final int needShortcut           = 17;         /* 快捷方式 */
	public static final int needMoveMapCache       = 18;         /* 地图漫游缓存 */
	public static final int needInstrument         = 19;         /* 行车仪表盘 */
	public static final int needAroundMe           = 20;         /* 周边傍边 */
	public static final int needSNS                = 21;        /* 微博分享 */
	public static final int needUserFeedBack       = 22;        /* 意见反馈 */
	public static final int needWhereAmI           = 23;        /* 我在哪里 */
	public static final int needTrace              = 24;        /* 行车轨迹 */
	public static final int needRouteCustomize     = 25;        /* 线路自定义 */
	public static final int needDebugMode          = 26;        /* 预埋开关 */
	public static final int needNoRegister         = 27;        /* 免注册 */	
	public static final int needBus                = 28;        /* 公交查询功能 */
	public static final int needLowEnergy          = 29;        /* 省电模式 */
	public static final int needSafeHelper         = 30;        /* 安全助手 */	
	public static final int needContact            = 31;       /* 联系人 */
	public static final int needShare              = 32;        /* 车联网分享 */
	public static final int needMultiSkin          = 33;        /* 多套皮肤 */
	public static final int needDoorSearch         = 34;        /* 门牌号 */
	public static final int needAppWidget          = 35;        /* 桌面插件 */	
	public static final int needWeather            = 36;        /* 实况天气、气象预报 */
	public static final int needRealtrafficSetting = 37;        /* 实时交管开关设置 */
	public static final int needUdpRealtraffic     = 38;       /* UDP 实时交管 */
	public static final int needPlayRoadBook       = 39;        /* 复原行车前方路况 */	
	public static final int needCompass            = 40;        /* 加底图电子罗盘 */		
	/**
	 * One past the highest index and the smallest length config is given.
	 */
	public static final int MAX                    = 41;

}
