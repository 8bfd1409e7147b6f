/*
 * Stand-in for the map engine's MAPVIEWOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class MAPVIEWOBJECT {

	public int lScaleLevel;
	public short nMapMode;
	public int lAreaNum;
	public AREAOBJECT[] pArea;
	public int lLineNum;
	public LINEOBJECT[] pLine;
	public int lPointNum;
	public POINTOBJECT[] pPoint;
	public PATHOBJECT Path;
	public CARINFO Car = new CARINFO();
}
