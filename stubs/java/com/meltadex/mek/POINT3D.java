/*
 * Stand-in for the map engine's POINT3D struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class POINT3D {

	public MAPPOINT ptName = new MAPPOINT();
	public byte[] szName = new byte[64];
}
