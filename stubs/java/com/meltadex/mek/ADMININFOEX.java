/*
 * Stand-in for the map engine's ADMININFOEX struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class ADMININFOEX {

	public byte[] szProvName = new byte[32];
	public byte[] szCityName = new byte[32];
	public byte[] szTownName = new byte[32];
}
