/*
 * Stand-in for the map engine's LINEOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class LINEOBJECT {

	public byte cType;
	public byte cTypeDt;
	public byte cZLevel;
	public MAPPOINT[] pPntArray;
}
