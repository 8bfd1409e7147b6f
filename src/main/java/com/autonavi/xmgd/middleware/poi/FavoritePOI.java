/*
 * A POI saved in the favourite or history list, with the voice tag it can be called up by. The
 * lists are kept by serialisation (PoiStorage).
 */
package com.autonavi.xmgd.middleware.poi;

import com.meltadex.mek.POI;

import java.io.Serializable;
import java.util.Arrays;

public class FavoritePOI extends POI implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mVoiceTag;

	public FavoritePOI() {
		super();
	}

	public static FavoritePOI POItoFavoritePOI(POI poi) {
		FavoritePOI favorite = new FavoritePOI();
		favorite.copyPoi(poi);
		return favorite;
	}

	/**
	 * The same place: same position and same name.
	 */
	public boolean isSame(FavoritePOI other) {
		return other != null && lLon == other.lLon && lLat == other.lLat
				&& Arrays.equals(szName, other.szName);
	}
}
