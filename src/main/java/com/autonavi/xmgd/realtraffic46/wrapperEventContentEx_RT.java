/*
 * Holds the road events that RtEngine.RT_GetRoadInfo fills; null means none.
 */
package com.autonavi.xmgd.realtraffic46;

public final class wrapperEventContentEx_RT 
{
	
	public EventContentEx_RT[] eventContents;	
}
