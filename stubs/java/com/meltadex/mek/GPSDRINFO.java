/*
 * Stand-in for the map engine's GPSDRINFO struct (com.meltadex.mek): a GPS fix with the gyro
 * (dead reckoning) sample; dwFlag 1 = GPS only, 2 = GPS and gyro.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class GPSDRINFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class GYROINFO implements Serializable {
		private static final long serialVersionUID = 1L;
		public int lUseable;
		public int ldAngle;
		public int ldPules;
		public int ldTime;
	}

	public GPSINFO Gps = new GPSINFO();
	public GYROINFO Gyro = new GYROINFO();
	public int dwFlag;
}
