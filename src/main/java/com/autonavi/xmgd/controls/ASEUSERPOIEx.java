/*
 * A user safety-camera point (DSP) as the lists keep it: the camera engine's ASEUSERPOI, kept in
 * the file NAVIDATA + "ASEUserPoiData" by serialisation.
 */
package com.autonavi.xmgd.controls;

import com.meltadex.dog50.ASEUSERPOI;

import java.io.Serializable;

public class ASEUSERPOIEx implements Serializable {

	private static final long serialVersionUID = 1L;

	public ASEUSERPOI mASEUserPoi;

	public ASEUSERPOIEx() {
		mASEUserPoi = new ASEUSERPOI();
	}

	/**
	 * The same point: same position and same kind (camera or speed limit).
	 */
	public boolean isSame(ASEUSERPOIEx other) {
		return other != null
				&& mASEUserPoi.stPH.lLon == other.mASEUserPoi.stPH.lLon
				&& mASEUserPoi.stPH.lLat == other.mASEUserPoi.stPH.lLat
				&& mASEUserPoi.stPH.usType == other.mASEUserPoi.stPH.usType;
	}
}
