/*
 * Stand-in for the map engine's PATHSTATISTICINFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class PATHSTATISTICINFO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int lTotalDis;
	public int lTotalTollGate;
}
