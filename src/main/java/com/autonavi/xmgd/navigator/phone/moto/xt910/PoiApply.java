/*
 * Wraps a PoiController to manage stored favorite points, destination-history points and a home
 * point. Favorites and history go through the controller, mostly after turning a POI into a
 * FavoritePOI with FavoritePOI.POItoFavoritePOI. The home point is cloned, written to home.dat
 * under App.NAVIDATA and cached in homepoi. editFavorite depends on the PoiSearchResult singleton:
 * the point being replaced must have been stored with setEditPoi before the call.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.poi.FavoritePOI;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class PoiApply
{
	private PoiController poicontroller = new PoiController();
	ArrayList<FavoritePOI> favolist = new ArrayList<FavoritePOI>();
	POI homepoi = null;
	public PoiApply()
	{
	}

	public boolean setStart(GaoCoordinate coordinate)
	{
		return false;
	}

	public boolean setEnd(GaoCoordinate coordinate)
	{
		return false;
	}

	public boolean showMap(GaoCoordinate coordinate)
	{
		return false;
	}

	public boolean addFavorite(POI poi)
	{
		FavoritePOI favoritePOI = FavoritePOI.POItoFavoritePOI(poi);
		return poicontroller.saveToLocateFavorite(favoritePOI);
	}

	/**
	 * 保存收藏点列表到收藏夹中
	 * */
	public boolean saveFavorite(ArrayList<FavoritePOI> poiList)
	{
		return poicontroller.saveToLocateFavorite(poiList);
	}

	public boolean delFavorite(int index)
	{
		return poicontroller.removeFromLocateFavorite(index);
	}

	public boolean delFavorite(POI poi)
	{
		FavoritePOI favoritePOI = FavoritePOI.POItoFavoritePOI(poi);
		return poicontroller.removeFromLocateFavorite(favoritePOI);
	}

	public boolean delAllFavorite()
	{
		return poicontroller.removeAllLocateFavorite();
	}

	public boolean editFavorite(POI poi)
	{

		// The favorite that gets removed is the one saved through PoiSearchResult.setEditPoi, not
		// the argument. The argument is then added, so the result reports only the add.
		POI editPOI = PoiSearchResult.getIntentance().getEditPoi();
		FavoritePOI favoritePOI = FavoritePOI.POItoFavoritePOI(editPOI);

		delFavorite(favoritePOI);
		return addFavorite(poi);
	}

	public boolean addHistory(POI poi)
	{
		favolist = poicontroller.readLocateHistory();
		FavoritePOI favoritePOI = FavoritePOI.POItoFavoritePOI(poi);
		boolean flag = false;
		if (favolist != null)
		{
			int len = favolist.size();

			// At 50 or more history entries, a stored entry that isSame as the new point is
			// removed; if none matches, the entry at index 49 is removed instead. For example, 50
			// entries with no match drop index 49, and the save that follows brings the list back
			// to 50.
			if (len >= Global.MAXHISTORY)
			{
				flag = false;
				for (int i = 0; i < len; ++i)
				{
					FavoritePOI fPOI = favolist.get(i);
					flag = fPOI.isSame(favoritePOI);
					if (flag)
					{
						delHistory(favoritePOI);
						break;
					}
				}

				if (!flag)
					delHistory(49);
			}
		}

		return poicontroller.saveToLocateHistory(favoritePOI);
	}

	/**
	 * 保存目的地历史点列表到历史记录中
	 * */
	public boolean saveHistroy(ArrayList<FavoritePOI> poiList)
	{
		return poicontroller.saveToLocateHistory(poiList);
	}

	public boolean delHistory(int index)
	{
		return poicontroller.removeFromLocateHistory(index);
	}

	public boolean delHistory(POI poi)
	{
		FavoritePOI favoritePOI = FavoritePOI.POItoFavoritePOI(poi);
		return poicontroller.removeFromLocateHistory(favoritePOI);
	}

	public boolean delAllHistroy()
	{
		return poicontroller.removeAllLocateHistory();
	}

	public boolean setHome(POI poi)
	{
		if (poi != null)
		{
			homepoi = POI.myClone(poi);
			// Returns true once the home point is cached, whatever the file write does. A null poi
			// leaves the home point unchanged.
			Tool.writeObjectFile(App.NAVIDATA+"home.dat", homepoi, false);
			return true;
		}
		return false;
	}

	public POI getHome()
	{
		// Loads lazily from home.dat on the first call. If nothing is read, homepoi stays null and
		// the file is read again on the next call.
		if (null == homepoi)
		{
			App.getApp();
			String dataPath = App.NAVIDATA;
			App.getApp();
			homepoi = (POI) Tool.readObjectFile(dataPath+"home.dat");
		}

		return homepoi;
	}

	// 根据经纬度获取POI
	public POI getPoiFromCoord(int longitude, int latitude)
	{
		return poicontroller.getPoi(longitude, latitude);
	}
}
