/*
 * Stand-in for the safety-camera engine's list holder (com.meltadex.dog50.wrapperASEUSERPOI):
 * the user points a search found, or null.
 */
package com.meltadex.dog50;

import java.io.Serializable;

public class wrapperASEUSERPOI implements Serializable {
	private static final long serialVersionUID = 1L;

	public ASEUSERPOI[] wrapper;
}
