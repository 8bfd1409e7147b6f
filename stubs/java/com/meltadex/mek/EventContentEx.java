/*
 * Stand-in for the map engine's EventContentEx struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class EventContentEx implements Serializable {

	private static final long serialVersionUID = 1L;

	public int iDistance;
	public int iDirection;
	public int iEndEIflag;
	public int iEventBitLength;
	public int iEventID;
	public int iLasttime;
	public int iLocationID;
	public int iStartEIflag;
	public int iSuggestdiv;
	public byte[] szEnventDetail;
}
