/*
 * Orders POIs by name: each szName is decoded as GBK up to its first zero byte and the strings are
 * compared with String.compareTo, so the order follows UTF-16 code units, not pinyin.
 */
package com.autonavi.xmgd.middleware.poi;

import com.meltadex.mek.POI;

import java.util.Comparator;

/**POI按名称比较。*/
class NameComparator implements Comparator<POI>
{
	/**
	 * Stored but never read by the comparison.
	 */
	final PoiSearcher mSearcher;
	
	NameComparator(PoiSearcher searcher)
	{
		mSearcher = searcher;
	}
	
	@Override
	public int compare(POI obj1, POI obj2)
	{
		return compareByName(obj1, obj2);
	}
	
	public int compareByName(POI obj1, POI obj2)
	{
		String str1 = PoiSearcher.convertToString(obj1.szName);
		String str2 = PoiSearcher.convertToString(obj2.szName);
		return str1.compareTo(str2);
	}
}
