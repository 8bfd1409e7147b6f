/*
 * Stand-in for the map engine's PATHOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class PATHOBJECT {

	public int lPointNum;
	public POINTOBJECT[] pPoint;
	public int lLineNum;
	public LINEOBJECT[] pLine;
	public int lLineArrowNum;
	public ARROWOBJECT[] pLineArrow;
	public GUIDEARROW Arrow = new GUIDEARROW();
}
