/*
 * One road event filled in by RtEngine.RT_GetRoadInfo; RealTraffic copies each field into the
 * engine's EventContentEx.
 */
package com.autonavi.xmgd.realtraffic46;

public final class EventContentEx_RT 
{
	public int distance;
	public int direction;
	public int endEIflag;
	public int eventBitLength;
	public int eventID;
	public int lasttime;
	public int locationID;
	public int startEIflag;
	public int suggestdiv;
	public byte[] enventDetail;
}
