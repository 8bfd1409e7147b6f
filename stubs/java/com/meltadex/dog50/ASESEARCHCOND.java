/*
 * Stand-in for the safety-camera engine's search condition (com.meltadex.dog50.ASESEARCHCOND):
 * the car's speed (km/h), heading (degrees clockwise from north) and position (degrees x 1e6).
 */
package com.meltadex.dog50;

import java.io.Serializable;

public class ASESEARCHCOND implements Serializable {
	private static final long serialVersionUID = 1L;

	public int usSpeed;
	public int usAngle;
	public int lLon;
	public int lLat;

	public boolean isSame(ASESEARCHCOND other) {
		return other != null && usSpeed == other.usSpeed && usAngle == other.usAngle
				&& lLon == other.lLon && lLat == other.lLat;
	}

	public void copy(ASESEARCHCOND other) {
		usSpeed = other.usSpeed;
		usAngle = other.usAngle;
		lLon = other.lLon;
		lLat = other.lLat;
	}
}
