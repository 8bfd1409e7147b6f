/*
 * Gives the UI one entry point for saved places and region lookups. Favorites and search history
 * are kept by two PoiStorage objects. favoriteStore serves both the engine-held POI lists and the
 * favorite locate file, while historyStore serves only the history locate file. Every change that
 * succeeds fires FavoriteChangedNotifier with a signed count of added or removed items.
 * Admin-region, POI-class and road lookups call MapEngine directly. A voice-tag search can also
 * run in the background through PoiSearchTask on a LongTimeTask.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.notifier.FavoriteChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.utility.LongTimeTask;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.ADMININFO;
import com.meltadex.mek.ADMININFOEX;
import com.meltadex.mek.CLASSINFO;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.mek.wrapperADMININFO;
import com.meltadex.mek.wrapperCLASSINFO;
import com.meltadex.mek.wrapperROADINFO;

import java.util.ArrayList;

public class PoiController extends PoiSearcher {

	// 管理常用地点及查询历史
	private PoiStorage favoriteStore;
	private PoiStorage historyStore;

	/**
	 * Output buffer that MEK_GetAdminInfo fills, shared by every name lookup below; a name is read
	 * only when that call returns non-zero.
	 */
	private ADMININFOEX adminInfo;
	/**
	 * One parameter object reused for every change notification: mType 0 marks favorites, 1
	 * history, and mObject carries the signed item count.
	 */
	private NotifierParam notifyParam;
	private boolean IsNeedCalculateDis;

	public PoiController() {
		IsNeedCalculateDis = false;
		adminInfo = new ADMININFOEX();
		notifyParam = new NotifierParam();
		favoriteStore = new PoiStorage(App.NAVIDATA + "favorite");
		historyStore = new PoiStorage(App.NAVIDATA + "history");
	}

	/**
	 * The flag goes to the inherited searcher and to favoriteStore; historyStore keeps the false
	 * it was built with, so history locate lists carry no distances.
	 */
	public void setIsNeedCalculateDis(boolean IsNeedCalculateDis) {
		this.IsNeedCalculateDis = IsNeedCalculateDis;
		this.IsNeedCalculateDis(this.IsNeedCalculateDis);
		favoriteStore.IsNeedCalculateDis(this.IsNeedCalculateDis);
	}

	public boolean getIsCalculateDis() {
		return this.IsNeedCalculateDis;
	}

	//region Data

	/** 常用地点 */
	public POI[] readFavorite() {
		return favoriteStore.readFavorites();
	}

	// 保存到常用地点
	public boolean saveToFavorite(POI poi) {
		if (favoriteStore.addFavorite(poi)) {
			notifyFavoriteChanged(1);
			return true;
		}
		return false;
	}

	public boolean removeFromFavorite(POI poi) {
		if (favoriteStore.removeFavorite(poi)) {
			notifyFavoriteChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeFromFavorite(int nIndex) {
		if (favoriteStore.removeFavoriteAt(nIndex)) {
			notifyFavoriteChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeAllFavorite() {
		// Reading first lets an empty store return false without touching the engine, and fixes
		// the count for the notification before the entries are gone; the delete itself passes
		// index -1 through.
		POI[] pois = favoriteStore.readFavorites();
		if (pois == null || pois.length == 0) {
			return false;
		}
		if (favoriteStore.removeFavoriteAt(-1)) {
			notifyFavoriteChanged(-pois.length);
			return true;
		}
		return false;
	}

	/** 可用于定位的常用地点(ArrayList<FavoritePOI>) */
	public ArrayList readLocateFavorite() {
		return favoriteStore.loadLocateList();
	}

	/** 手动搜索语音标记地点(POI[]) **/
	public POI[] searchFavoriteByVoiceTag(String tag) {
		ArrayList list = new ArrayList();
		ArrayList locateFavorit = readLocateFavorite();
		// Returns null when no locate favorites exist, but an empty array when some exist and none
		// match; a null tag matches nothing because equalsIgnoreCase(null) is false.
		if (null == locateFavorit || locateFavorit.size() == 0) {
			return null;
		}
		int nCount = locateFavorit.size();
		for (int i = 0; i < nCount; i++) {
			String voiceTag = ((FavoritePOI)locateFavorit.get(i)).mVoiceTag;
			if (voiceTag != null && voiceTag.equalsIgnoreCase(tag)) {
				list.add(locateFavorit.get(i));
			}
		}
		// Storing the matches in a POI[] means each FavoritePOI is returned as a POI.
		return (POI[]) list.toArray(new POI[list.size()]);
	}

	/** 异步搜索 **/
	public boolean requestSearchFavoriteByVoiceTag(String tag) {
		// Refuses a new request while a previous one holds either flag.
		if (!mCanRequestSearch || App.getApp().mMEKMutexLock) {
			return false;
		}
		// Both flags are set before the worker starts and nothing here clears them, so further
		// requests return false until they are reset.
		App.getApp().mMEKMutexLock = true;
		mCanRequestSearch = false;
		notifyWillStart();
		mWorker = new LongTimeTask();
		// The search runs on the worker, and its result comes back through PoiSearchTask.onFinish
		// into doFinish.
		mWorker.execute(new PoiSearchTask(this, tag));
		return true;
	}

	/** 保存指定的常用地点 **/
	public boolean saveToLocateFavorite(FavoritePOI poi) {
		if (favoriteStore.saveLocateItem(poi)) {
			notifyFavoriteChanged(1);
			return true;
		}
		return false;
	}

	/** 保存批量的常用地点 **/
	public boolean saveToLocateFavorite(ArrayList favorite) {
		if (null == favorite) {
			return false;
		}
		// The file is replaced by this list, so the notification reports the new list's size;
		// saving 3 items reports +3 whatever was stored before.
		if (favoriteStore.saveLocateList(favorite)) {
			notifyFavoriteChanged(favorite.size());
			return true;
		}
		return false;
	}

	public boolean removeFromLocateFavorite(FavoritePOI poi) {
		if (favoriteStore.removeLocateItem(poi)) {
			notifyFavoriteChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeFromLocateFavorite(int nIndex) {
		if (favoriteStore.removeLocateAt(nIndex)) {
			notifyFavoriteChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeAllLocateFavorite() {
		int count = 0;
		// The count is taken before clearing, because the emptied file no longer gives it.
		ArrayList favorite = favoriteStore.loadLocateList();
		if (favorite == null || favorite.size() == 0) {
			return false;
		}
		count = favorite.size();
		if (favoriteStore.clearLocateList()) {
			notifyFavoriteChanged(-count);
			return true;
		}
		return false;
	}

	/** 搜索历史 **/
	public ArrayList readLocateHistory() {
		return historyStore.loadLocateList();
	}

	public boolean saveToLocateHistory(FavoritePOI poi) {
		if (historyStore.saveLocateItem(poi)) {
			notifyHistoryChanged(1);
			return true;
		}
		return false;
	}

	public boolean saveToLocateHistory(ArrayList favorite) {
		
		// The notification carries the size of the saved list.
		if (historyStore.saveLocateList(favorite)) {
			notifyHistoryChanged(favorite.size());
			return true;
		}
		return false;
	}

	public boolean removeFromLocateHistory(FavoritePOI poi) {
		if (historyStore.removeLocateItem(poi)) {
			notifyHistoryChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeFromLocateHistory(int nIndex) {
		if (historyStore.removeLocateAt(nIndex)) {
			notifyHistoryChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeAllLocateHistory() {
		int count = 0;
		ArrayList history = historyStore.loadLocateList();
		if (history == null || history.size() == 0) {
			return false;
		}
		count = history.size();
		if (historyStore.clearLocateList()) {
			notifyHistoryChanged(-count);
			return true;
		}
		return false;
	}

	
	/**
	 * These four history methods use favoriteStore's engine lists under the history type code, not
	 * historyStore's file.
	 */
	public POI[] readHistory() {
		return favoriteStore.readHistory();
	}
	
	public boolean saveToHistory(POI poi){
		if (favoriteStore.addHistory(poi)) {
			notifyHistoryChanged(1);
			return true;
		}
		return false;
	}
	public boolean removeFromHistory(POI poi) {
		if (favoriteStore.removeHistory(poi)) {
			notifyHistoryChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeFromHistory(int nIndex) {
		if (favoriteStore.removeHistoryAt(nIndex)) {
			notifyHistoryChanged(-1);
			return true;
		}
		return false;
	}

	public boolean removeAllHistory() {
		POI[] history = favoriteStore.readHistory();
		if (history == null || history.length == 0) {
			return false;
		}
		if (favoriteStore.removeHistoryAt(-1)) {
			notifyHistoryChanged(-history.length);
			return true;
		}
		return false;
	}

	//endregion Data

	//region 行政区划

	/** 根据GPS坐标获取当前行政区划代码 **/
	public int getAdminCode(GaoCoordinate pos) {
		return MapEngine.MEK_GetAdmincode(pos.getLongitude(), pos.getLatitude());
	}
	public String getProvinceName(int nAdminCode) {
		String retValue = null;
		if (MapEngine.MEK_GetAdminInfo(nAdminCode, adminInfo) != 0) {
			retValue = Tool.getString(adminInfo.szProvName);
		}
		return retValue;
	}

	public String getCityName(int nAdminCode) {
		String retValue = null;
		if (MapEngine.MEK_GetAdminInfo(nAdminCode, adminInfo) != 0) {
			retValue = Tool.getString(adminInfo.szCityName);
		}
		return retValue;
	}

	public String getDistrictName(int nAdminCode) {
		String retValue = null;
		if (MapEngine.MEK_GetAdminInfo(nAdminCode, adminInfo) != 0) {
			retValue = Tool.getString(adminInfo.szTownName);
		}
		return retValue;
	}

	public String getFullName(int nAdminCode) {
		String name = null;
		if (MapEngine.MEK_GetAdminInfo(nAdminCode, adminInfo) != 0) {
			// Parts are joined with no separator: province P, city C and town T give "PCT".
			name = Tool.getString(adminInfo.szProvName)
					+ Tool.getString(adminInfo.szCityName)
					+ Tool.getString(adminInfo.szTownName);
		}
		return name;
	}

	/** 枚举省份（根据行政区划代码获取下级省、市、县） **/
	public ADMININFO[] getProviceList() {
		// Parent code 0 asks the engine for the top level; each enumeration fills a fresh wrapper,
		// so returned arrays are not shared between calls.
		int parentCode = 0;
		wrapperADMININFO ai = new wrapperADMININFO();
		MapEngine.MEK_GetSubAdmin(parentCode, ai);
		return ai.admininfo;
	}

	/** 枚举城市（根据行政区划代码获取下级省、市、县） **/
	public ADMININFO[] getCityList(int parentCode) {
		wrapperADMININFO ai = new wrapperADMININFO();
		MapEngine.MEK_GetSubAdmin(parentCode, ai);
		return ai.admininfo;
	}

	/** 枚举地区（根据行政区划代码获取下级省、市、县） **/
	public ADMININFO[] getDistrictList(int parentCode) {
		wrapperADMININFO ai = new wrapperADMININFO();
		MapEngine.MEK_GetSubAdmin(parentCode, ai);
		return ai.admininfo;

	}

	//endregion 行政区划

	//region POI for GPS

	/** POI类别 **/
	public CLASSINFO[] getMainClass() {
		wrapperCLASSINFO ci = new wrapperCLASSINFO();
		// Class code 0 asks for the top-level POI classes; getSubClass passes a parent class code
		// instead.
		MapEngine.MEK_GetClassInfo((short) 0, ci);
		return ci.ci;
	}

	public CLASSINFO[] getSubClass(short superclassCode) {
		wrapperCLASSINFO ci = new wrapperCLASSINFO();
		MapEngine.MEK_GetClassInfo(superclassCode, ci);
		return ci.ci;
	}

	/** 反查POI **/
	public POI getPoi(int nLongitude, int lLatitude) {
		POI poi = null;
		wrapperROADINFO roadInfo = new wrapperROADINFO();
		// Binds the coordinate to a road and builds the POI from the first road entry; a result of
		// zero or less yields null.
		int nRet = MapEngine.MEK_GetBindRoad(roadInfo, nLongitude, lLatitude, 0, 0);
		if (nRet > 0 && roadInfo != null) {
			poi = new POI();
			poi.lLon = roadInfo.roadinfo[0].lLon;
			poi.lLat = roadInfo.roadinfo[0].lLat;
			// The admin code is looked up from the bound road's position, not from the coordinate
			// passed in.
			poi.lAdminCode = MapEngine.MEK_GetAdmincode(roadInfo.roadinfo[0].lLon, roadInfo.roadinfo[0].lLat);
			poi.nPOIType = 0x064A;
			poi.copyName(roadInfo.roadinfo[0].szRoadName);
			// The town name is filled only for a non-zero admin code.
			if (poi.lAdminCode != 0) {
				ADMININFOEX info = new ADMININFOEX();
				MapEngine.MEK_GetAdminInfo(poi.lAdminCode, info);
				poi.copyTown(info.szTownName);
			}
		}
		return poi;
	}
	//endregion POI for GPS

	private void notifyFavoriteChanged(int objValue) {
		notifyParam.mType = 0;
		notifyParam.mObject = objValue;
		FavoriteChangedNotifier.getNotifier().trigger(notifyParam);
	}

	private void notifyHistoryChanged(int objValue) {
		notifyParam.mType = 1;
		notifyParam.mObject = objValue;
		FavoriteChangedNotifier.getNotifier().trigger(notifyParam);
	}
}
