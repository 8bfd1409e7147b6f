/*
 * Stand-in for the map engine's OFTENINFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class OFTENINFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public POI stPOI = new POI();
}
