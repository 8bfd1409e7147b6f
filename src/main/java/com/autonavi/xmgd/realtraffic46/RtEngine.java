/*
 * Declares the native entry points of the traffic engine and loads its library when the class is
 * first used. Outgoing packets are written into caller arrays, with their lengths returned in
 * one-element int arrays. Replies are passed in as byte arrays with their lengths.
 */
package com.autonavi.xmgd.realtraffic46;

import java.io.File;

public final class RtEngine 
{	
	static{
		// If the library is not found by name, it is loaded from fixed absolute paths. A failure
		// there is swallowed, so the native methods then throw UnsatisfiedLinkError when called.
		try   
		{   
			System.loadLibrary("RtEngine");   
		}   
		catch   (UnsatisfiedLinkError   e)   
		{   
			try   
			{   
				File file = new File("/data/data/com.autonavi.xmgd.navigator/libRtEngine.so");
				if(file.exists())
					System.load("/data/data/com.autonavi.xmgd.navigator/libRtEngine.so");
				else
					System.load("/data/libRtEngine.so");
			}   
			catch   (UnsatisfiedLinkError   e1)   
			{   
			}   
		}
	}
 
	public static native int RT_GetRTData_CombStr(byte[] cDataOut,int[] iDataLen);
	
	public static native int RT_ReGetRTData_CombStr(byte[] cDataOut,int[] iDataLen);
	
	public static native void RT_DataGroup_DeleteAll();
	
	public static native int RT_DataGroup_Input(byte[] cDataIn,int iDataLen);

	public static native int RT_GetRoadInfo(wrapperEventContentEx_RT eventEx);
	
	
	public static native int RT_GetErrorCode();
	
	public static native int RT_Logon_CombStr(RT_Logon Logon,byte[] cDataOut,int[] iDataLen);
	
	public static native int RT_Logon_Parse(byte[] cDataIn,int iDataLen);

	public static native int RT_BatchInfo_CombStr(byte[] p_out,int[] outLen);
	
	public static native int RT_BatchInfo_Parse(byte[] p_in,int p_InLen);

	/**
	 * Writes one value into element 0 of each array.
	 */
	public static native void RT_GetDataState(int[] iValueOut,int[] iValueOut1);
	
	public static native void RT_Parse_Init();
	
	public static native void RT_Parse_Release();

	public static native int RT_RoadInfo_Parse();
	
	public static native int RT_GetResponseTime();
	
	public static native int Rt_Setup_CityCode(int iDefCityCode);
	
}
