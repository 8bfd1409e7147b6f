/*
 * Holds shared POI search state for the screens in a lazily created singleton: the latest result
 * array, the chosen main category and its subcategories, an edited POI, a saved POI, the list
 * adapter with its selected row, and an extra Bundle. Each blocking search asks a PoiController,
 * stores the array in poiresult and returns its length, counting null as 0, so getResult and
 * getTotalNumber reflect the last search. The request* calls only forward to the controller and
 * leave poiresult as it was. destroy drops the instance, so the next getIntentance starts with
 * empty state.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import com.autonavi.xmgd.contact.ContactsTool;
import com.autonavi.xmgd.controls.GDExpandableListAdapter;
import com.autonavi.xmgd.controls.POIExpandableListAdapter;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.IProgressListener;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.poi.FavoritePOI;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.meltadex.mek.CLASSINFO;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PoiSearchResult {
	// 单例类实例
	private static PoiSearchResult instance = null;

	/**
	 * Last results from any search, favorite, history or contact load. Null means none, and
	 * setResult can replace the array directly.
	 */
	private POI[] poiresult = null;
	// 当前大类下的子类
	private CLASSINFO[] classinfo = null;

	private PoiController poicontroller = new PoiController();

	// 当前选择的大类
	private short mainIndex = 0;

	// 当前编辑poi
	private POI poiedit = null;

	// 当前选定项索引
	private int itemposition = 0;

	private POI savepoi = null;

	/**
	 * 收藏夹 历史点列表
	 */
	private ArrayList<FavoritePOI> favolist = new ArrayList<FavoritePOI>();

	// 只能通过 getAdapter 获得适配器 以重复使用
	private GDExpandableListAdapter adapter;

	private Bundle bundle = new Bundle();

	/**
	 * 私有构造函数
	 */
	private PoiSearchResult() {
		// Searches made through this controller are told not to calculate distances.
		poicontroller.setIsNeedCalculateDis(false);
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		// Only the static reference is cleared; callers still holding the old object keep its
		// state.
		instance = null;
	}

	/**
	 * 获得单例类实例
	 * 
	 * @return
	 */
	public static PoiSearchResult getIntentance() {
		// The check and the creation are not synchronized.
		if (null == instance) {
			instance = new PoiSearchResult();
		}
		return instance;
	}

	public boolean setSearchAdmincode(int admincode) {
		return poicontroller.setSearchArea(admincode);
	}

	public int getSearchAdminCode() {
		return poicontroller.getSearchArea();
	}

	public POI[] getResult() {
		return poiresult;
	}

	public void setResult(POI[] result) {
		this.poiresult = result;
	}

	public int getTotalNumber() {
		return poiresult == null ? 0 : poiresult.length;
	}

	public void setSeachListener(IProgressListener mListener) {
		poicontroller.setListener(mListener);
	}

	/**
	 * 混合查询
	 * 
	 * @param keyword
	 * @return
	 */
	public int mixedSearch(String keyword) {
		poiresult = poicontroller.searchByMixed(keyword);
		return poiresult == null ? 0 : poiresult.length;
	}

	public boolean requestMixedSearch(String keyword) {
		return poicontroller.requestSearchByMixed(keyword);
	}

	/**
	 * 简拼查询
	 * 
	 * @param keyword
	 * @return
	 */
	public int searchBySpell(String keyword) {
		poiresult = poicontroller.searchBySpell(keyword);

		return poiresult == null ? 0 : poiresult.length;
	}

	public boolean requestSearchBySpell(String keyword) {
		return poicontroller.requestSearchBySpell(keyword);
	}

	/**
	 * 按名称（关键字）查询
	 * 
	 * @param keyword
	 * @return
	 */
	public int searchByKeyword(String keyword) {
		poiresult = poicontroller.searchByKeyword(keyword);
		return poiresult == null ? 0 : poiresult.length;
	}

	public boolean requestSearchByKeyword(String keyword) {
		return poicontroller.requestSearchByKeyword(keyword);
	}

	/**
	 * 按地址查询
	 * 
	 * @param keyword
	 * @return
	 */
	public int searchByAddress(String keyword) {
		poiresult = poicontroller.searchByAddress(keyword);
		return poiresult == null ? 0 : poiresult.length;
	}

	public boolean requestSearchByAddress(String keyword) {
		return poicontroller.requestSearchByAddress(keyword);
	}

	/**
	 * 交叉点查询
	 * 
	 * @param keyword
	 * @return
	 */
	public int searchByCross(String keyword) {
		poiresult = poicontroller.searchByCross(keyword);
		return poiresult == null ? 0 : poiresult.length;
	}

	public boolean requestSearchByCross(String keyword) {
		return poicontroller.requestSearchByCross(keyword);
	}

	/**
	 * 周边搜索
	 * 
	 * @param pt
	 * @param keyword
	 * @param curPos
	 * @param isSetRestrictions
	 * @return
	 */
	public int searchByAround(GaoCoordinate pt, String keyword, int curPos,
			boolean isSetRestrictions) {
		// The keyword form passes 0 where the category form passes mainIndex.
		poiresult = poicontroller.searchByAround(pt, keyword, 0, curPos,
				isSetRestrictions);
		return (poiresult == null ? 0 : poiresult.length);
	}

	/**
	 * 周边搜索（按当前大类）
	 * 
	 * @param pt
	 * @param curPos
	 * @param subCode
	 * @param isSetRestrictions
	 * @return
	 */
	public int searchByAround(GaoCoordinate pt, int curPos,
			int subCode, boolean isSetRestrictions) {
		// mainIndex comes from the last getSubClass(short) call and is 0 until then, so pick the
		// category first.
		poiresult = poicontroller.searchByAround(pt, mainIndex, curPos,
				0, subCode, isSetRestrictions);
		
		return (poiresult == null ? 0 : poiresult.length);
	}

	/**
	 * 收藏点查询
	 * 
	 * @return
	 */
	public int searchFavorite() {

		favolist = poicontroller.readLocateFavorite();
		if (favolist != null) {
			// The FavoritePOI elements fill a POI array directly. favolist also keeps the list
			// just read.
			poiresult = favolist.toArray(new POI[favolist.size()]);
			return poiresult.length;
		} else {
			poiresult = null;
			return 0;
		}
	}
	
	// 搜索导航专用联系人
	public int searchContact(ContentResolver resolver)
	{
		poiresult = loadNaviContact(resolver);
		return poiresult == null ? 0 : poiresult.length;
	}
	
	/**
	 * 加载导航专用联系人功能
	 */
	private POI[] loadNaviContact(ContentResolver resolver) {
		// Stays null when no contacts are returned. If every contact fails, an empty array is
		// returned instead.
		POI[] poi = null;
		ArrayList<ContactsTool.GDContactInfo> contacts = ContactsTool.getInstance()
				.getNaviContacts(resolver,
						"\u9ad8\u5fb7\u5bfc\u822a");
		if (contacts != null) {
			int size = contacts.size();
			ArrayList<POI> list = new ArrayList<POI>();
			for (int i = 0; i < size; ++i) {
				// A contact whose coordinates don't parse as integers, or that fails in any later
				// step, is skipped and the loop goes on.
				try {
					ContactsTool.GDContactInfo info = contacts.get(i);
					int coodX = Integer.valueOf(info.getCoordX());
					int coodY = Integer.valueOf(info.getCoordY());
					String arythmic = info.getContactPhoneNum();
					String name = info.getContactName();
					POI poiObj = new POI();
					poiObj.lLon = coodX;
					poiObj.lLat = coodY;

					// 设置Admin Code
					GaoCoordinate coordinate = new GaoCoordinate(coodX, coodY);
					// The admin code is looked up from the contact's own coordinates.
					PoiController controller = new PoiController();
					poiObj.lAdminCode = controller.getAdminCode(coordinate);

					if (name != null) {
						byte[] senderNameBytes;
						// The name is stored as GBK bytes and cut to the size of szName. For
						// example, a 40-byte encoding with a 32-byte szName keeps the first 32
						// bytes. An encoding failure throws and drops the contact.
						senderNameBytes = name.getBytes("gbk");
						int length = poiObj.szName.length;
						length = Math.min(length, senderNameBytes.length);
						for (int nIndex = 0; nIndex < length; ++nIndex) {
							poiObj.szName[nIndex] = senderNameBytes[nIndex];
						}
					}
					if (arythmic != null) {
						// The phone number uses the platform default charset and is truncated to
						// szTel in the same way.
						byte[] senderNameBytes = arythmic.getBytes();
						int length = poiObj.szTel.length;
						length = Math.min(length, senderNameBytes.length);
						for (int nIndex = 0; nIndex < length; ++nIndex) {
							poiObj.szTel[nIndex] = senderNameBytes[nIndex];
						}
					}
					list.add(poiObj);
				} catch (Exception e) {
					// do nothing!
				}
			}
			int len = list.size();
			poi = new POI[len];
			for (int i = 0; i < len; ++i) {
				poi[i] = list.get(i);
			}
		}
		return poi;
	}

	/**
	 * 历史点查询
	 * 
	 * @return
	 */
	public int searchHistory() {
		favolist = poicontroller.readLocateHistory();
		if (favolist != null) {
			// Same conversion as searchFavorite, but it reads the history list instead.
			poiresult = favolist.toArray(new POI[favolist.size()]);
			return poiresult.length;
		} else {
			poiresult = null;
			return 0;
		}
	}

	/**
	 * 获得所有大类
	 * 
	 * @return
	 */
	public CLASSINFO[] getMainClass() {
		return poicontroller.getMainClass();
	}

	/**
	 * 查得指定大类上的所有子类
	 * 
	 * @param index
	 * @return
	 */
	public CLASSINFO[] getSubClass(short index) {
		// Records the chosen category for the category form of searchByAround and caches its
		// subcategories for getSubClass().
		mainIndex = index;
		classinfo = poicontroller.getSubClass(mainIndex);
		return classinfo;
	}

	/**
	 * 获得当前大类的子类信息
	 * 
	 * @return
	 */
	public CLASSINFO[] getSubClass() {
		return classinfo;
	}

	/**
	 * 设置编辑poi
	 * 
	 * @param poi
	 */
	public void setEditPoi(POI poi) {
		// PoiApply.editFavorite reads this value to find the favorite it replaces.
		poiedit = POI.myClone(poi);
	}

	/**
	 * 获得编辑poi
	 * 
	 * @return
	 */
	public POI getEditPoi() {
		return poiedit;
	}

	/**
	 * 设置当前正在使用的Adapter
	 */
	/**
	 * Keeps a search's result and lists it in SearchResult under the given title, or shows the
	 * no-data toast; back from the list returns to the searching screen.
	 */
	public void listResult(Activity from, Object result, int titleId) {
		setResult(result instanceof POI[] ? (POI[]) result : null);
		if (getTotalNumber() == 0) {
			App.getApp().showToast(R.string.toast_nodata);
			return;
		}
		POIExpandableListAdapter adapter = new POIExpandableListAdapter();
		adapter.setBackClass(from.getClass().getName());
		adapter.setsortIndex(1);
		adapter.setTitleNameId(titleId);
		setAdapter(adapter);
		from.startActivity(new Intent(from, SearchResult.class));
		from.finish();
	}

	public void setAdapter(GDExpandableListAdapter adapter) {
		this.adapter = adapter;
		// A new adapter restarts the selection at row 0.
		itemposition = 0;
	}

	/**
	 * 获得当前正在使用的Adapter
	 * 
	 * @return
	 */
	public GDExpandableListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置选项列表中当前选定项索引
	 * 
	 * @param position
	 */
	public void setCurrentItemPosition(int position) {
		this.itemposition = position;
	}

	/**
	 * 获得当前选项索引
	 * 
	 * @return
	 */
	public int getCurrentItemPosition() {
		return itemposition;
	}

	public void setPoi(POI poi) {
		savepoi = POI.myClone(poi);
	}

	public POI getPoi() {
		return savepoi;
	}

	// 计算POI之间的距离
	public int CalculatePoiDistance(int startLongitude, int startLatitude,
			int endLongitude, int endLatitude) {
		return MapEngine.MEK_CalcDistance(startLongitude,
				startLatitude, endLongitude, endLatitude);
	}

	// 计算目标点距离车的距离
	public int CalculateDistanceToCar(int endLongitude, int endLatitude) {
		GaoCoordinate paramPos = new GaoCoordinate(0, 0);
		// The car position is read into paramPos on each call, so the distance follows the current
		// car center.
		MapObject.getObject().getCarCenter(paramPos);

		return MapEngine.MEK_CalcDistance(endLongitude,
				endLatitude, paramPos.getLongitude(), paramPos.getLatitude());
	}

	public int getFavoriteCount() {
		// Reads the stored favorites anew on each call without touching poiresult or favolist.
		// Null counts as 0.
		ArrayList<FavoritePOI> favoritePOIs = new ArrayList<FavoritePOI>();
		favoritePOIs = poicontroller.readLocateFavorite();

		int len = 0;
		if (null != favoritePOIs) {
			len = favoritePOIs.size();
		}

		return len;
	}

	// 数据按距离从远到近排序
	public int sortByName(POI[] poiSearchList) {
		if (poiSearchList != null && poiSearchList.length > 1) {
			Arrays.sort(poiSearchList, new Comparator<POI>() {
				@Override
				public int compare(POI poi1, POI poi2) {
					if (poi1.lDistance > poi2.lDistance) {
						return -1;
					} else if (poi1.lDistance < poi2.lDistance) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}
		return 0;
	}

	// 数据按到车的距离从近到远排序
	public int sortByDistance(POI[] poiSearchList) {
		if (poiSearchList != null && poiSearchList.length > 1) {
			Arrays.sort(poiSearchList, new Comparator<POI>() {
				@Override
				public int compare(POI poi1, POI poi2) {
					// The car distance is recomputed, with a fresh car-center read, for both items
					// on every comparison. The nearest item comes first.
					int poi1Distance = CalculateDistanceToCar(poi1.lLon,
							poi1.lLat);
					int poi2Distance = CalculateDistanceToCar(poi2.lLon,
							poi2.lLat);
					if (poi1Distance < poi2Distance) {
						return -1;
					} else if (poi1Distance > poi2Distance) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}
		return 0;
	}

	/**
	 * 获得扩展参数bundle
	 * 
	 * @return
	 */
	public Bundle getBundle() {
		// Returns the shared instance itself, so changes made through it are seen by every user of
		// the singleton.
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		// Keeps a clone of the given bundle, so later changes to the caller's copy don't carry
		// over.
		this.bundle = (Bundle) bundle.clone();
	}
}
