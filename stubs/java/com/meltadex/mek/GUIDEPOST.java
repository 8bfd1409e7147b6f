/*
 * Stand-in for the map engine's GUIDEPOST struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class GUIDEPOST implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte[] szName = new byte[64];
	public int lDistance;
}
