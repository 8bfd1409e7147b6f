/*
 * Stand-in for the map engine's POI struct (com.meltadex.mek): a point of interest with
 * fixed-size, zero-terminated GBK name, address, phone and town fields.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class POI implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lLon;
	public int lLat;
	public int lAdminCode;
	public int lDistance;
	public short nPOIType;
	public byte[] szName = new byte[64];
	public byte[] szAddr = new byte[128];
	public byte[] szTel = new byte[32];
	public byte[] szTown = new byte[32];

	public static POI myClone(POI src) {
		if (src == null)
			return null;
		POI poi = new POI();
		poi.copyPoi(src);
		return poi;
	}

	public void copyPoi(POI src) {
		lLon = src.lLon;
		lLat = src.lLat;
		lAdminCode = src.lAdminCode;
		lDistance = src.lDistance;
		nPOIType = src.nPOIType;
		copyName(src.szName);
		copyAddr(src.szAddr);
		copyTel(src.szTel);
		copyTown(src.szTown);
	}

	public void copyName(byte[] src) {
		copy(szName, src);
	}

	public void copyAddr(byte[] src) {
		copy(szAddr, src);
	}

	public void copyTel(byte[] src) {
		copy(szTel, src);
	}

	public void copyTown(byte[] src) {
		copy(szTown, src);
	}

	// copies up to the first zero byte, cut so that the last byte of dst stays zero
	static void copy(byte[] dst, byte[] src) {
		java.util.Arrays.fill(dst, (byte) 0);
		if (src == null)
			return;
		int n = 0;
		while (n < src.length && n < dst.length - 1 && src[n] != 0)
			n++;
		System.arraycopy(src, 0, dst, 0, n);
	}
}
