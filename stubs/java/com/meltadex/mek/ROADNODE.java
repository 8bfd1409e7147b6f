/*
 * Stand-in for the map engine's ROADNODE struct (com.meltadex.mek): one guidance node (turn
 * sound type, distance to it, remaining distance, next road name, optional lane string).
 */
package com.meltadex.mek;

import java.io.Serializable;

public class ROADNODE implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte cSoundType;
	public int lNextDis;
	public int lRemainDis;
	public int lLon;
	public int lLat;
	public byte[] szNextName = new byte[64];
	public byte[] szLane;

	public void zero() {
		cSoundType = 0;
		lNextDis = 0;
		lRemainDis = 0;
		lLon = 0;
		lLat = 0;
		java.util.Arrays.fill(szNextName, (byte) 0);
		szLane = null;
	}
}
