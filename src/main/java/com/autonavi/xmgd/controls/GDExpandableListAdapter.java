/*
 * Backs an expandable list of POI search results in which each POI is one group with exactly one
 * child, and turns button presses on a row into actions on that POI. setPoiArray sets the POI
 * array, and the handlers read it by position. Some handlers hand the chosen POI to the shared
 * PoiSearchResult instance and start another screen with an intent. Others change stored favorites
 * or history through PoiApply and then reload the array from PoiSearchResult. setContext must run
 * before any handler, since every launch takes its Context from the stored inflater.
 */
package com.autonavi.xmgd.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.navigator.phone.moto.xt910.FavoriteEdit;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult;
import com.meltadex.mek.POI;

import java.io.Serializable;

public class GDExpandableListAdapter extends BaseExpandableListAdapter implements Serializable
{
	private static final long serialVersionUID = 1;
	
	// no sorting
	public static final int NOSORT = 0;
	// sort by name
	public static final int SORTNAME = 1;
	// sort by distance
	public static final int SORTDIS = 2;
	protected LayoutInflater mInflater = null;
	/**
	 * Current rows; null gives an empty list, because getGroupCount then returns 0. setPoiArray
	 * and both delete handlers replace it wholesale, and the handlers index it by group position.
	 */
	protected POI[] poiList;

	/**
	 *keeping the adapter, button vector
	 */
	protected int[][] menuArray = null;
	// sort type
	private int sortIndex;
	// adding data for the first time
	private boolean isFirstSetPoi;
	
	/**
	 * Class name that onBtnViewClick puts in the show-map bundle. It starts as the SearchResult
	 * class name and changes only through setActivityName.
	 */
	private String activityName;
	
	private int titleNameId;

	public GDExpandableListAdapter()
	{
		super();
		sortIndex = NOSORT;
		activityName = "com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult";
		isFirstSetPoi = true;
		titleNameId = 0;
	}

	/**
	 * init
	 * 
	 * @param context
	 */
	public void setContext(Context context)
	{
		// Every handler later gets its Context back through mInflater.getContext(), so calling a
		// handler before this throws NullPointerException.
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * set data source
	 * 
	 * @param poi
	 */
	public void setPoiArray(POI[] poi)
	{
	    // The first call only stores the array; each later call also calls notifyDataSetChanged so
	    // an attached list redraws with the new rows.
	    if (isFirstSetPoi)
	    {
	        poiList = poi;
	        isFirstSetPoi = false;
	    }
	    else
	    {
	        poiList = poi;
	        this.notifyDataSetChanged();
	    }
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int arg0)
	{
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public int getGroupCount()
	{
		return poiList == null ? 0 : poiList.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		return null;
	}

	@Override
	/**
	 * display content of every item
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		return null;
	}

	// edit
	protected void onBtnFavoriteEditClick(int position)
	{
		// The POI is stored in the shared PoiSearchResult before FavoriteEdit starts, so that
		// screen can read it. The caller's class name goes under "backactivity", and a caller that
		// is an Activity is finished.
		PoiSearchResult.getIntentance().setEditPoi(poiList[position]);
		Intent mIntent = new Intent();
		Context context = mInflater.getContext();
		mIntent.setClass(context, FavoriteEdit.class);
		mIntent.putExtra("backactivity", context.getClass().getName());
		context.startActivity(mIntent);
		if (context instanceof Activity)
		{
			((Activity) context).finish();
		}
	}

	// delete history
	public boolean onBtnDelHistoryClick(int position)
	{
		// delete history
		boolean bResult = false;
		// The history search is re-run and poiList replaced by its fresh result only when the
		// delete succeeds. If the host is a SearchResult, the group at position is collapsed and
		// its count refreshed, then observers are notified. On failure it returns false and
		// changes nothing.
		if (new PoiApply().delHistory(position))
		{
			PoiSearchResult.getIntentance().searchHistory();
			this.poiList = PoiSearchResult.getIntentance().getResult();
			Context context = mInflater.getContext();
			if (context instanceof SearchResult)
			{
				SearchResult searchResult = (SearchResult) context;
				searchResult.collapseGroup(position);
				searchResult.numberChange();
			}
			notifyDataSetChanged();
			bResult = true;
		}
		return bResult;
	}

	// delete favorite
	public boolean onBtnDelFavoriteClick(int position)
	{
		// delete
		boolean bResult = false;
		// Same flow as onBtnDelHistoryClick, applied to favorites.
		if (new PoiApply().delFavorite(position))
		{
			PoiSearchResult.getIntentance().searchFavorite();
			this.poiList = PoiSearchResult.getIntentance().getResult();
			Context context = mInflater.getContext();
			if (context instanceof SearchResult)
			{
				SearchResult searchResult = (SearchResult) context;
				searchResult.collapseGroup(position);
				searchResult.numberChange();
			}
			notifyDataSetChanged();
			bResult = true;
		}
		return bResult;
	}

	protected int onBtnAddFavoClick(int position)
	{
		// Returns -1 without trying when 200 or more favorites already exist, 1 when PoiApply adds
		// the POI, and 0 when the add fails. For example, a count of 199 still lets the add run.
		if (PoiSearchResult.getIntentance().getFavoriteCount() >= Global.MAXFAVO)
		{
			return -1;
		}
		if (new PoiApply().addFavorite(poiList[position]))
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Gives the same three results as the position overload, for a POI that need not be in
	 * poiList.
	 */
	protected int onBtnAddFavoClick(POI poi)
	{

		if (PoiSearchResult.getIntentance().getFavoriteCount() >= Global.MAXFAVO)
		{
			return -1;
		}
		if (new PoiApply().addFavorite(poi))
		{
			return 1;
		}
		return 0;

	}
	
	// view
	protected void onBtnViewClick(int position)
	{
		Intent intent = new Intent();
		// The intent is matched by action alone. The POI travels through PoiSearchResult, and the
		// bundle under "bundle" carries only activityName. A caller that is an Activity is
		// finished after the launch.
		intent.setAction("com.autonavi.xmgd.action.showMap");
		PoiSearchResult.getIntentance().setPoi(poiList[position]);
		
		Bundle bundle = new Bundle();
		bundle.putString("activityName", activityName);
		intent.putExtra("bundle", bundle);
		
		Context context = mInflater.getContext();
		context.startActivity(intent);
		if (context instanceof Activity)
		{
			((Activity) context).finish();
		}
	}

	// start
	protected void onBtnStartClick(int position)
	{
		// Unlike onBtnViewClick, start and destination requests leave the calling screen open.
		PoiSearchResult.getIntentance().setPoi(poiList[position]);
		Intent intent = new Intent();
		intent.setAction("com.autonavi.xmgd.action.setStart");
		Context context = mInflater.getContext();
		context.startActivity(intent);
	}

	// dest
	protected void onBtnDestClick(int position)
	{
		PoiSearchResult.getIntentance().setPoi(poiList[position]);
		Intent intent = new Intent();
		intent.setAction("com.autonavi.xmgd.action.setDest");
		Context context = mInflater.getContext();
		context.startActivity(intent);
	}

	protected boolean onBtnDelAllFavo()
	{
		return new PoiApply().delAllFavorite();
	}

	protected boolean onBtnDellAllHistory()
	{
		return new PoiApply().delAllHistroy();

	}

	// back
	public void onBackClick()
	{
		// release() runs first and does nothing in this class; SearchPoi then starts without the
		// caller being finished.
		release();
		Intent mIntent = new Intent();
		Context context = mInflater.getContext();
		mIntent.setClass(context, SearchPoi.class);
		context.startActivity(mIntent);
	}

	@Override
	public String toString()
	{
		return "GDExpandableListAdapter";
	}
	
	public void release()
	{
	    
	}

	public boolean DeleteAllPoi()
	{
		return false;
	}

	/**
	 * set the activity name passed along when showing the map
	 * @param sName activity class name
	 */
	public void setActivityName(String sName)
	{
		this.activityName = sName;
	}
	/**
	 * 设置标题名称
	 * @param id
	 */
	public void setTitleNameId(int id)
	{
	    titleNameId = id;
	}
	
	public int getTitleNameId()
	{
	    return titleNameId;
	}
	// one of NOSORT, SORTNAME, SORTDIS
	public int getsortIndex()
	{
		return sortIndex;
	}
	// one of NOSORT, SORTNAME, SORTDIS
	public void setsortIndex(int nIndex)
	{
		// Stored as given, with no check against NOSORT, SORTNAME or SORTDIS.
		sortIndex = nIndex;
	}
	
	/**
	 * get MenuArray
	 * @return the menuArray
	 */
	public int[][] getMenuArray()
	{
		return menuArray;
	}
}
