/*
 * Stand-in for the map engine's ADMININFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class ADMININFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lAdminCode;
	public byte[] szAdminName = new byte[32];
}
