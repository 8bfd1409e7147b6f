/*
 * Stand-in for the map engine's GPSPARAMETER struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class GPSPARAMETER {

	public short siBadSpeedAngle;
	public short siBadSpeedPos;
}
