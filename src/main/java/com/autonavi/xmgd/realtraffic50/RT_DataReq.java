package com.autonavi.xmgd.realtraffic50;

/**
 * data request passed to {@link RtEngine#RT_GetRTData_CombURL}
 */
public final class RT_DataReq {
	/**
	 * admin code of the city
	 */
	public int nCityCode;
	/**
	 * 0: full mode, 1: incremental mode
	 */
	public int nMode;
}
