/*
 * Keeps two kinds of place lists. Engine-held lists are chosen by type code, read through the
 * reused favoriteInfo wrapper, and saved to the engine after each add or delete. Locate lists are
 * serialized objects at filePath. saveLocateList writes a VersionedList with version 1, while the
 * remove and clear paths write the bare ArrayList back, which loads again as version 0. When
 * IsNeedCalculateDis is set, every loaded item gets its distance from the car's current center.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.OFTENINFO;
import com.meltadex.mek.POI;
import com.meltadex.mek.wrapperOFTENINFO;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

// 负责管理本地地点数据，包括保存到常用地点、查询历史等
// 对应MEK的OFTENINFO数据结构，将POI转换为OFTENINFO然后进行保存和读取
class PoiStorage {

	/**
	 * Type codes passed to the MEK favorite calls; addPoi also shifts them into the high byte of
	 * nPOIType.
	 */
	private final static int TYPE_HISTORY = 7;
	private final static int TYPE_FAVORITE = 5;

	private String filePath = "";
	private boolean IsNeedCalculateDis;
	private final wrapperOFTENINFO favoriteInfo = new wrapperOFTENINFO();

	public PoiStorage(String filePath) {
		this.filePath = filePath;
		this.IsNeedCalculateDis = false;
	}
	
	public void IsNeedCalculateDis(boolean IsNeedCalculateDis){
		this.IsNeedCalculateDis = IsNeedCalculateDis;
	}

	/** 读取指定类型的地点 **/
	public POI[] loadPois(int type) {
		// A result of zero or less gives null rather than an empty array.
		int nRet = MapEngine.MEK_GetFavorite(favoriteInfo, type);
		if (nRet > 0) {
			int count = favoriteInfo.wrapper.length;
			POI[] pois = new POI[count];
			for (int i = 0; i < count; i++) {
				pois[i] = favoriteInfo.wrapper[i].stPOI;
				
				if (IsNeedCalculateDis) {
					// carPos starts at (0,0) and is filled by getCarCenter before the distance
					// from the car to the POI is computed.
					GaoCoordinate carPos = new GaoCoordinate(0, 0);
					MapObject.getObject().getCarCenter(carPos);
					pois[i].lDistance = MapEngine.MEK_CalcDistance(carPos.getLongitude(),carPos.getLatitude(), pois[i].lLon,pois[i].lLat);
				}
			}
			return pois;
		}
		return null;
	}

	/** 保存POI **/
	public boolean addPoi(int TYPE, POI poi) {
		boolean result = true;
		// For example, TYPE_FAVORITE 5 gives 5 << 8 = 1280 (0x0500) and TYPE_HISTORY 7 gives 1792
		// (0x0700).
		poi.nPOIType = (short) (TYPE << 8);
		OFTENINFO ofteninfo = new OFTENINFO();
		ofteninfo.stPOI.copyPoi(poi);
		// A failed add returns false without saving; a failed save also returns false.
		int nRet = MapEngine.MEK_AddFavorite(ofteninfo);
		if (nRet <= 0) {
			return false;
		}
		nRet = MapEngine.MEK_SaveFavorite(TYPE);
		if (nRet <= 0) {
			result = false;
		}
		return result;
	}

	/** 删除收藏中保存的地点 **/
	public boolean removeByIndex(int TYPE, int nIndex) {
		boolean result = true;
		// nIndex is passed straight to the engine, including the -1 that the remove-all callers
		// use.
		int nRet = MapEngine.MEK_DelFavorite(nIndex, TYPE);
		if(nRet <= 0){
			return false;
		}
		nRet = MapEngine.MEK_SaveFavorite(TYPE);
		if(nRet <= 0){
			result = false;
		}
		return result;
	}

	/** 删除收藏中保存的地点 **/
	public boolean removePoiEx(int TYPE, POI poi) {
		boolean result = true;
		OFTENINFO ofteninfo = new OFTENINFO();
		ofteninfo.stPOI.copyPoi(poi);
		// Deletes by POI content rather than by position.
		int nRet = MapEngine.MEK_DelFavoriteEx(ofteninfo, TYPE);
		if (nRet <= 0) {
			return false;
		}
		nRet = MapEngine.MEK_SaveFavorite(TYPE);
		if(nRet<= 0){
			result = false;
		}
		
		return result;
	}

	/** 常用地点 **/
	public POI[] readFavorites() {
		return loadPois(TYPE_FAVORITE);
	}

	public boolean addFavorite(POI poi) {
		return addPoi(TYPE_FAVORITE, poi);
	}

	public boolean removeFavoriteAt(int nIndex) {
		return removeByIndex(TYPE_FAVORITE, nIndex);
	}

	public boolean removeFavorite(POI poi) {
		return removePoiEx(TYPE_FAVORITE, poi);
	}

	/** 查询历史 **/
	public POI[] readHistory() {
		return loadPois(TYPE_HISTORY);
	}

	public boolean addHistory(POI poi) {
		return addPoi(TYPE_HISTORY, poi);
	}

	public boolean removeHistoryAt(int nIndex) {
		return removeByIndex(TYPE_HISTORY, nIndex);
	}

	public boolean removeHistory(POI poi) {
		return removePoiEx(TYPE_HISTORY, poi);
	}

	/** 可用于定位的常用地点(ArrayList<FavoritePOI>) */
	public ArrayList loadLocateList() {
		ArrayList transfer = new ArrayList();

		// Returns null for a null read rather than an empty list.
		Object temp = Tool.readObjectFile(filePath);
		if (temp == null) {
			return null;
		}

		// 尝试获取成员变量version，如果不存在则认为是未更改过的数据
		// 如果是未更改过的数据，直接返回即可
		int version = 0;

		try {
			// A bare ArrayList declares no version field, so NoSuchFieldException is caught and
			// version stays 0; any other reflection failure also leaves 0.
			Field mVer = temp.getClass().getDeclaredField("version");
			if (mVer != null) {
				try {
					version = mVer.getInt(temp);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}

		ArrayList lst = null;
		try {
			if (version == 0) {
				// 未带版本号的数据
				lst = (ArrayList) temp;
			} else if (version == 1) {
				// 带版本号的新格式
				lst = ((VersionedList) temp).pois;
			} else {
				// 其他版本：逐个转换为FavoritePOI
				FavoritePOI item = new FavoritePOI();

				// Other version numbers are read as a VersionedList whose items are converted one
				// by one; an empty list returns null.
				Object[] poiTemp = ((VersionedList) temp).pois
						.toArray(new Object[((VersionedList) temp).pois.size()]);

				if (poiTemp == null || poiTemp.length == 0) {
					return null;
				}

				Object poi = poiTemp[0];

				boolean isCompatibleFormat = false;
				Field mVoiceTag = null;
				try {
					// Only the first element is checked for an mVoiceTag field; if it has one, the
					// tag is copied from every element.
					mVoiceTag = poi.getClass().getDeclaredField("mVoiceTag");
					if (mVoiceTag != null) {
						isCompatibleFormat = true;
					}
				} catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (NoSuchFieldException e2) {
					e2.printStackTrace();
				}

				int length = poiTemp.length;

				for (int i = 0; i < length; i++) {
					item = FavoritePOI.POItoFavoritePOI((POI) poiTemp[i]);

					if (isCompatibleFormat) {
						try {
							item.mVoiceTag = (String) mVoiceTag.get(poiTemp[i]);
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}
					}

					transfer.add(item);
				}
				lst = transfer;
			}
			// The car position is read once and used for every item's distance.
			if (IsNeedCalculateDis && lst !=null) {
				GaoCoordinate carPos = new GaoCoordinate(0, 0);
				MapObject.getObject().getCarCenter(carPos);
				
				int size = lst.size();
				for(int i =0; i < size; i++){
					((FavoritePOI)lst.get(i)).lDistance = MapEngine.MEK_CalcDistance(carPos.getLongitude(),carPos.getLatitude(), ((FavoritePOI)lst.get(i)).lLon,((FavoritePOI)lst.get(i)).lLat);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();

			return null;
		}

		return lst;
	}

	public boolean saveLocateItem(FavoritePOI poi) {
		// Moves the item to the front and drops its first isSame match: saving B into [A, B, C]
		// gives [B, A, C].
		ArrayList oldSet = loadLocateList();
		if (oldSet != null) {
			int len = oldSet.size();

			for (int i = 0; i < len; i++) {
				FavoritePOI tmp = (FavoritePOI) oldSet.get(i);

				if (tmp.isSame(poi)) {
					oldSet.remove(i);
					break;
				}
			}

			oldSet.add(0, poi);
		} else {
			oldSet = new ArrayList();
			oldSet.add(poi);
		}

		return saveLocateList(oldSet);
	}

	public boolean saveLocateList(ArrayList favorite) {
		if (null == favorite) {
			return false;
		}
		VersionedList newSet = new VersionedList();
		newSet.version = 1; // 新格式
		newSet.pois = favorite;

		// Returns true for any non-null list; the result of the write is not checked.
		Tool.writeObjectFile(filePath, newSet, false);

		return true;
	}

	public boolean removeLocateAt(int nIndex) {
		ArrayList locateList = loadLocateList();

		if (locateList == null) {
			return false;
		}

		// An index outside the list throws IndexOutOfBoundsException from ArrayList.remove before
		// anything is written.
		locateList.remove(nIndex);
		Tool.writeObjectFile(filePath, locateList, false);

		return true;
	}

	public boolean removeLocateItem(FavoritePOI poi) {
		ArrayList oldSet = loadLocateList();
		if (oldSet != null) {
			int len = oldSet.size();

			for (int i = 0; i < len; i++) {
				FavoritePOI tmp = (FavoritePOI) oldSet.get(i);

				if (poi.isSame(tmp)) {
					oldSet.remove(i);
					break;
				}
			}
			// An unchanged size means no item matched, so nothing is written.
			if (oldSet.size() == len) {
				return false;
			} else {
				Tool.writeObjectFile(filePath, oldSet, false);
				return true;
			}
		} else {
			return false;
		}
	}

	public boolean clearLocateList() {
		ArrayList<FavoritePOI> locateList = new ArrayList<FavoritePOI>();

		locateList = loadLocateList();

		if (locateList == null) {
			return false;
		}

		// Writes an empty bare list, so a later load returns an empty list, not null.
		locateList.clear();
		Tool.writeObjectFile(filePath, locateList, false);

		return true;
	}

	/**
	 * Serialized wrapper that marks the file format: version 1 means pois holds FavoritePOI items.
	 */
	private static class VersionedList implements Serializable {
		private static final long serialVersionUID = 1L;

		@SuppressWarnings("unused")
		public int version;
		@SuppressWarnings("unchecked")
		public ArrayList pois;
	}
}
