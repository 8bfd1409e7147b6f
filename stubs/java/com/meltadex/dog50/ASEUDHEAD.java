/*
 * Stand-in for the safety-camera engine's user-point header (com.meltadex.dog50.ASEUDHEAD):
 * position (degrees x 1e6), type (0 camera, 3 speed limit), speed limit (km/h), heading, flag
 * and name length.
 */
package com.meltadex.dog50;

import java.io.Serializable;

public class ASEUDHEAD implements Serializable {
	private static final long serialVersionUID = 1L;

	public int lLon;
	public int lLat;
	public short ucFlag;
	public short ucLength;
	public short usAngle;
	public short usSpeed;
	public short usType;

	void copy(ASEUDHEAD other) {
		lLon = other.lLon;
		lLat = other.lLat;
		ucFlag = other.ucFlag;
		ucLength = other.ucLength;
		usAngle = other.usAngle;
		usSpeed = other.usSpeed;
		usType = other.usType;
	}
}
