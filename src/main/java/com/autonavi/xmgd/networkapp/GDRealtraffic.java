/*
 * Abstract real-time traffic service: log on, pick a city, request or cancel data and free the
 * service, reporting to an IRealTrafficListener.
 */
package com.autonavi.xmgd.networkapp;

public abstract class GDRealtraffic 
{
	public abstract void getRealTraffic();
	public abstract void setListener(IRealTrafficListener who);
	public abstract void setCurCity(int rcid);
	public abstract void freeService();
	public abstract void logon();
	public abstract void cancelRequest();
}
