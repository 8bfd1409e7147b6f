/*
 * Stand-in for the map engine's GUIDEARROW struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class GUIDEARROW {

	public ARROWOBJECT Arrow = new ARROWOBJECT();
	public LINEOBJECT[] pArrowTail;
}
