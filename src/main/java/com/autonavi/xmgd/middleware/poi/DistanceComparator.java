/*
 * Orders POIs in ascending lDistance by subtracting the two values; the distances must be filled
 * in first, as sortByDistance does.
 */
package com.autonavi.xmgd.middleware.poi;

import com.meltadex.mek.POI;

import java.util.Comparator;

/**POI按距离比较。*/
class DistanceComparator implements Comparator<POI>
{
	/**
	 * Stored but never read by the comparison.
	 */
	final PoiSearcher mSearcher;
	
	DistanceComparator(PoiSearcher searcher)
	{
		mSearcher = searcher;
	}
	
	@Override
	public int compare(POI obj1, POI obj2)
	{
		return compareByDistance(obj1, obj2);
	}
	
	public int compareByDistance(POI obj1, POI obj2)
	{
		return obj1.lDistance - obj2.lDistance;
	}
}
