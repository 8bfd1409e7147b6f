/*
 * Stand-in for the map engine's ZOOMOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class ZOOMOBJECT {

	public int lFlag;
	public int lPicNo;
	public int lArrNo;
	public int lChinaRoadID;
	public int lLineNum;
	public LINEOBJECT[] pLine;
	public int lPointNum;
	public POINTOBJECT[] pPoint;
	public PATHOBJECT Path = new PATHOBJECT();
	public CARINFO Car = new CARINFO();
}
