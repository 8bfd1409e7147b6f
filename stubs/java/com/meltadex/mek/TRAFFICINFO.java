/*
 * Stand-in for the map engine's TRAFFICINFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class TRAFFICINFO {

	public byte cEventCode;
	public MAPPOINT[] pPntArray;
}
