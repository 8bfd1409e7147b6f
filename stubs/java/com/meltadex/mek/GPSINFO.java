/*
 * Stand-in for the map engine's GPSINFO struct (com.meltadex.mek): one GPS fix, lon/lat in
 * 1e-6 degrees, status 'A' (valid) or 'V', date since 2000.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class GPSINFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lLon;
	public int lLat;
	public byte cStatus;
	public byte cLongitude;
	public byte cLatitude;
	public byte cYear;
	public byte cMonth;
	public byte cDay;
	public byte cHour;
	public byte cMinute;
	public byte cSecond;
	public byte cSatelliteNum;
	public double dSpeed;
	public double dAzimuth;
	public double dHDOP;
	public double dAltitude;

	public void zero() {
		fill(this, new GPSINFO());
	}

	public static void fill(GPSINFO dst, GPSINFO src) {
		dst.lLon = src.lLon;
		dst.lLat = src.lLat;
		dst.cStatus = src.cStatus;
		dst.cLongitude = src.cLongitude;
		dst.cLatitude = src.cLatitude;
		dst.cYear = src.cYear;
		dst.cMonth = src.cMonth;
		dst.cDay = src.cDay;
		dst.cHour = src.cHour;
		dst.cMinute = src.cMinute;
		dst.cSecond = src.cSecond;
		dst.cSatelliteNum = src.cSatelliteNum;
		dst.dSpeed = src.dSpeed;
		dst.dAzimuth = src.dAzimuth;
		dst.dHDOP = src.dHDOP;
		dst.dAltitude = src.dAltitude;
	}
}
