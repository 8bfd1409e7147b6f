/*
 * Stand-in for the map engine's MAPPOINT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class MAPPOINT implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
}
