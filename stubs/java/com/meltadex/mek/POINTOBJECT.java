/*
 * Stand-in for the map engine's POINTOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class POINTOBJECT {

	public int lType;
	public short nImageID;
	public short wFlag;
	public MAPPOINT ptPnt = new MAPPOINT();
	public MAPPOINT ptName = new MAPPOINT();
	public byte[] szName = new byte[64];
}
