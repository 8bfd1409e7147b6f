package com.autonavi.xmgd.realtraffic50;

import java.io.File;

/**
 * native entry points of the traffic engine; the library is loaded when the class is first used.
 * Urls are written NUL-terminated into caller arrays, answers are passed in with their lengths.
 */
public final class RtEngine {
	static {
		try {
			System.loadLibrary("RtEngine");
		} catch (UnsatisfiedLinkError e) {
			try {
				File file = new File("/data/data/com.autonavi.xmgd.navigator/libRtEngine.so");
				if (file.exists())
					System.load("/data/data/com.autonavi.xmgd.navigator/libRtEngine.so");
				else
					System.load("/data/libRtEngine.so");
			} catch (UnsatisfiedLinkError e1) {
			}
		}
	}

	public static native void RT_Parse_Init();

	public static native void RT_Parse_Release();

	public static native int RT_Logon_CombURL(RT_Logon logon, byte[] url);

	public static native int RT_Logon_Parse(byte[] data, int len);

	public static native int RT_GetRTData_CombURL(RT_DataReq req, byte[] url);

	public static native int RT_RoadInfo_Parse(byte[] data, int len);

	/**
	 * @return number of events set into eventEx
	 */
	public static native int RT_GetRoadInfo(wrapperEventContentEx_RT eventEx);
}
