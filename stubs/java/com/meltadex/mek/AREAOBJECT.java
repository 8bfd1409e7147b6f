/*
 * Stand-in for the map engine's AREAOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class AREAOBJECT {

	public byte cType;
	public MAPPOINT[] pPntArray;
}
