/*
 * Stand-in for the map engine's SEARCHCONDITION struct (com.meltadex.mek). nSearchType:
 * 0 keyword (nClassType 800 = crossing), 2 spelling, 4 around a point, 6 address, 8 mixed.
 */
package com.meltadex.mek;

public class SEARCHCONDITION {

	public int lAdminCode;
	public int lLon;
	public int lLat;
	public int lAroundRange;
	public int lRoadId;
	public int nSearchType;
	public short nClassType;
	public byte[] szKeyWord;

	public void zero() {
		lAdminCode = 0;
		lLon = 0;
		lLat = 0;
		lAroundRange = 0;
		lRoadId = 0;
		nSearchType = 0;
		nClassType = 0;
		szKeyWord = null;
	}
}
