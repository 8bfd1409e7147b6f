/*
 * Stand-in for the map engine's CLASSINFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class CLASSINFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public short nType;
	public byte[] szName = new byte[32];
}
