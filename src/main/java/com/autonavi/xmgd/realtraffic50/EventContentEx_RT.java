package com.autonavi.xmgd.realtraffic50;

/**
 * one piece of traffic info, filled by {@link RtEngine#RT_GetRoadInfo}
 */
public final class EventContentEx_RT {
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
