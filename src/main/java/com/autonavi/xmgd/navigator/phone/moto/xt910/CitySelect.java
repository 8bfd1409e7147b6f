/*
 * Lets the user pick a city for POI searches from a two-level list, with provinces as groups and
 * each province's cities as children, all loaded from PoiController. init fills the data, wires
 * the adapter, and restores the last scroll position kept in the static ItemPosition. A child tap
 * writes the chosen admin code into the PoiSearchResult singleton and finishes with RESULT_OK, so
 * the caller reads the choice from that singleton rather than from the returned Intent. The
 * adapter reads the same pProviceList and pCityList fields that init fills.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.ADMININFO;

import java.util.ArrayList;

public class CitySelect extends GDActivity{
	// 定义省，市名录 
    private ADMININFO[] pProviceList = null;
    /**
     * One array of cities per province, in province order, so pCityList.get(groupPosition) belongs
     * to pProviceList[groupPosition].
     */
    private ArrayList<ADMININFO[]>   pCityList = null;
    private ExpandableListView lView; 
	private CityExpandableListAdapter lAdapter;
	private GDTitle title;
	/**
	 * Static so the first visible row survives across instances of this screen; it is updated when
	 * scrolling stops and reset to 0 once a city is chosen.
	 */
	private static int ItemPosition = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and data are set up only when App.instance exists; otherwise the screen stays
		// empty.
		if (App.instance != null) {
			setContentView(R.layout.expandablelist_activity);
			init();
		}
	}	
		
	private void init() {
		PoiController pController = new PoiController();
		pProviceList = pController.getProviceList();
		
		lAdapter = new CityExpandableListAdapter(this);    
		pCityList = new ArrayList<ADMININFO[]>();
		 
    	// The loop stops at length - 1, so the last province entry gets no city array and no
    	// group; getGroupCount uses the same length - 1 bound, keeping groups and pCityList the
    	// same size. With 35 provinces, groups 0 to 33 are shown.
    	for (int i=0;i<pProviceList.length-1;i++){
			// Cloning gives pCityList its own array object for each province rather than the one
			// the controller returned.
			ADMININFO[] tmp = (pController.getCityList(pProviceList[i].lAdminCode)).clone();
    		pCityList.add(tmp);
    	}
		
		title = (GDTitle)findViewById(R.id.title_expandablelist);
		title.setText(R.string.title_name_selectcity);
		
		lView = (ExpandableListView)findViewById(R.id.list_expandablelist);
		// The group indicator is placed near the right edge, with both bounds measured back from
		// the screen width by resource integers. For example, a 480-pixel screen with left 60 and
		// right 20 gives bounds 420 to 460.
		lView.setIndicatorBounds(App.getApp().getScreenSize()[0] - 
				this.getResources().getInteger(R.integer.indicatorbounds_left), App.getApp().getScreenSize()[0] - 
						this.getResources().getInteger(R.integer.indicatorbounds_right));
		lView.setAdapter(lAdapter);		
		lView.setFastScrollEnabled(true);
		
		// The saved position is clamped: if ItemPosition is 40 but only 34 groups exist, row 33 is
		// selected instead.
		int groupCount = lAdapter.getGroupCount();
		if (ItemPosition >= groupCount)
			lView.setSelection(groupCount - 1);
		else
			lView.setSelection(ItemPosition);
		
		lView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Recorded only when the list comes to rest, so intermediate scroll frames do
					// not overwrite the stored position.
					ItemPosition = lView.getFirstVisiblePosition();
				}
			}
		});
		
		lView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false leaves expand and collapse to the list's default group handling.
				return false;
			}
		});
		
		lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
				// Cleared so the next visit starts at the top once a city has been picked.
				ItemPosition = 0;
				// groupPosition and childPosition index pCityList directly, the same way
				// getChildView reads the name it shows.
				PoiSearchResult.getIntentance().setSearchAdmincode(pCityList.get(groupPosition)[childPosition].lAdminCode);

				// 返回结果
				Intent data = new Intent();
				// The Intent carries no extras; Cross.onActivityResult takes the admin code from
				// PoiSearchResult.
				setResult(RESULT_OK, data);
				finish();
				return false;
			}
		});		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	class ViewHolderChild {
        TextView  itemName;
    }
	
	class ViewHolderGroup {
		TextView  itemName;
	}
	
	private class CityExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;       
        public CityExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            
        }
        
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0; 
        }

        /**
         * Reuses convertView and its ViewHolderChild tag when one is given, and inflates
         * cityselect_item only for new rows.
         */
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	View v;
            ViewHolderChild holder;       
            if (convertView == null) {
                v = mInflater.inflate(R.layout.cityselect_item, null);
                
                holder = new ViewHolderChild();
                holder.itemName = (TextView) v.findViewById(R.id.item_text_city);
                
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolderChild) v.getTag();
            }
            
            String str = Tool.getString(pCityList.get(groupPosition)[childPosition].szAdminName);
            // Two special names are swapped for the fixed labels "City" and "Provice", compared
            // without regard to case.
            if (str.equalsIgnoreCase("quanshi"))
            	str = "City";
            if (str.equalsIgnoreCase("quansheng"))
            	str = "Provice";

            holder.itemName.setText(str); 
            return v;
        }

        public int getChildrenCount(int groupPosition) {
            // A province's child count is the length of its city array, and zero while pCityList
            // is still null.
            return ((pCityList == null) ? 0 : pCityList.get(groupPosition).length);           
        }

        public Object getGroup(int groupPosition) {
            return null;
        }

        public int getGroupCount() {
            // Matches the length - 1 bound used when building pCityList, so every group index has
            // a city array.
            return (pProviceList == null ? 0 : pProviceList.length - 1);
        }

        public long getGroupId(int groupPosition) {
            return 0;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	View v;
            ViewHolderGroup holder;       
            if (convertView == null) {
                v = mInflater.inflate(R.layout.cityselect_group, null);
 
                holder = new ViewHolderGroup();
                holder.itemName = (TextView) v.findViewById(R.id.cityselect_textgroup);
                
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolderGroup) v.getTag();
            }
            
            holder.itemName.setText(Tool.getString(pProviceList[groupPosition].szAdminName)); 
            return v;
        }

        public boolean hasStableIds() {
            return false;
        }
   
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
	}
}
