/*
 * Stand-in for the map engine's ROADINFO struct (com.meltadex.mek): a position bound to a road,
 * with the road's zero-terminated GBK name.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class ROADINFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lLon;
	public int lLat;
	public byte[] szRoadName = new byte[64];

	public void zero() {
		lLon = 0;
		lLat = 0;
		java.util.Arrays.fill(szRoadName, (byte) 0);
	}

	public static void fill(ROADINFO dst, ROADINFO src) {
		dst.lLon = src.lLon;
		dst.lLat = src.lLat;
		POI.copy(dst.szRoadName, src.szRoadName);
	}

	public static ROADINFO myClone(ROADINFO src) {
		ROADINFO r = new ROADINFO();
		fill(r, src);
		return r;
	}
}
