/*
 * Shows the steps of a calculated route as a list, with a header giving the total distance and the
 * number of toll gates. The path data arrives as a SerialPathInfo extra, and RouteInfoAdapter
 * turns it into per-row icon, name and distance arrays. The screen listens to RouteNotifier from
 * onCreate until onDestroy, and returns to RoutesManage when the route goes away. Back also
 * returns to RoutesManage, passing the same extras it received so that screen can rebuild its
 * state.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.PathObject;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.utility.Tool;

import java.text.DecimalFormat;

public class RoutesInfo extends GDActivity implements Notifier.IEventListener
{
	TextView textTotalDistant, textFeeStation;

	RouteInfoAdapter mAdapter;
	ListView routeInfoListView;
	SerialPathInfo sPathInfo;
	/**
	 * hasroute and ismock are copied from the launch extras and passed back unchanged when
	 * returning to RoutesManage.
	 */
	private boolean hasroute = false;
	private boolean ismock = false;
	/**
	 * Set when a row starts the cross view and cleared in onResume, so quick repeated taps launch
	 * only one activity.
	 */
	private boolean isItemClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (App.instance != null) {
			setContentView(R.layout.routesinfo);

			GDTitle titleName = (GDTitle) findViewById(R.id.title_gps);
			titleName.setText(R.string.title_name_routeinfo);

			textTotalDistant = (TextView) findViewById(R.id.textTotalDistant);
			textFeeStation = (TextView) findViewById(R.id.textFeeStation);

			// Without extras, or with hasRoute false, sPathInfo stays null, and Init reads it
			// straight away.
			Bundle bundel = getIntent().getExtras();
			if (bundel != null) {
				hasroute = bundel.getBoolean("hasRoute", false);
				ismock = bundel.getBoolean("isMock", false);
				if (hasroute) {
					sPathInfo = (SerialPathInfo) bundel.getSerializable("pathInfo");
				}
			}
			Init();
			// Registered only after Init, so route events cannot arrive before the views and
			// adapter exist.
			RouteNotifier.getNotifier().addListener(this);
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		try {
			RouteNotifier.getNotifier().removeListener(this);
		} catch (Exception e) {
		}
	}

	private void Init()
	{

		String szInfo, szTotalTollGate;
		int m_nTotalTollGate;
		float m_lTotalDis;
		m_lTotalDis = sPathInfo.mPathInfo.lTotalDis;
		szInfo = Tool.getString(this, R.string.text_distance);

		// Distances of 100000000 or more are capped and shown as "99999.0km". Below 1000 the value
		// is shown in metres, for example 523.4 gives "523.4m". A negative distance matches no
		// branch and leaves only the label.
		if (m_lTotalDis >= 100000000) {
			szInfo = szInfo + String.valueOf((float) 99999) + "km";
		} else if (m_lTotalDis >= 0 && m_lTotalDis < 1000) {
			DecimalFormat df = new DecimalFormat("####.#");
			szInfo = szInfo + df.format(m_lTotalDis) + "m";
		} else if (m_lTotalDis >= 1000 && m_lTotalDis < 100000000) {
			DecimalFormat df = new DecimalFormat("####.#");
			// For example, 1500 becomes 1.5 and is shown as "1.5km".
			szInfo = szInfo + df.format((float) (m_lTotalDis / 1000.0)) + "km";

		}
		textTotalDistant.setText(szInfo);

		m_nTotalTollGate = sPathInfo.mPathInfo.lTotalTollGate;
		szTotalTollGate = Tool.getString(this, R.string.text_feestation) + String.valueOf(m_nTotalTollGate) + Tool.getString(this, R.string.text_feestationunit);
		textFeeStation.setText(szTotalTollGate);

		routeInfoListView = (ListView) this.findViewById(R.id.RouteInfoList);

		// 配置适配器
		mAdapter = new RouteInfoAdapter(this, sPathInfo);
		routeInfoListView.setAdapter(mAdapter);
		routeInfoListView.setFastScrollEnabled(true);
		// The clicked position is sent under "position" inside a nested "bundle" extra, so the
		// receiver must unpack that inner Bundle.
		routeInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{

				if (!isItemClicked) {
					Intent intent = new Intent();
					intent.setAction("com.autonavi.xmgd.action.showCross");
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);

					intent.putExtra("bundle", bundle);
					startActivity(intent);
					isItemClicked = true;

				}

			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (App.instance != null) {
			// Clearing the flag here lets a row be opened again after returning from the cross
			// view.
			isItemClicked = false;
		}
	}

	@Override
	protected void onUiConfigurationChanged(Configuration oldConfig, Configuration newConfig)
	{

		// Only a locale change triggers a reload, which rebuilds the list texts from the path
		// object currently held by MapObject.
		if (!newConfig.locale.equals(oldConfig.locale)) {
			if (hasroute) {
				PathObject pathObj = MapObject.getObject().getPathObject();
				// The shared sPathInfo object is updated in place, so a later Back passes the
				// refreshed data on.
				sPathInfo.setPathInfo(pathObj.getPathInfo().mNavigateInfo, pathObj.getPathInfo().mPathInfo, pathObj.getPathInfo().mRoadNode);
				mAdapter.setData(sPathInfo);
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here instead of finishing normally, so the previous screen is
			// rebuilt from these extras.
			Intent intent = new Intent(RoutesInfo.this, RoutesManage.class);
			Bundle bundel = new Bundle();
			bundel.putBoolean("hasRoute", hasroute);
			bundel.putBoolean("isMock", ismock);
			bundel.putSerializable("pathInfo", sPathInfo);
			intent.putExtras(bundel);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/** 自定义的Adapter类 */
	public class RouteInfoAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		private Bitmap[] routeListItemIcon;
		private float[] lNextDis;
		private String[] szNextName;
		SerialPathInfo pathInfo = null;
		/**
		 * Holds no meaning between rows, because getView sets it again before every use.
		 */
		private String unit = "km";

		public RouteInfoAdapter(Context context, SerialPathInfo pathInfo)
		{
			this.mInflater = LayoutInflater.from(context);
			this.pathInfo = pathInfo;
			setRouteInfoContent();
		}

		/**
		 * Reassigning the data rebuilds all three arrays, but callers must still call
		 * notifyDataSetChanged to redraw.
		 */
		public void setData(SerialPathInfo pathInfo)
		{
			this.pathInfo = pathInfo;
			setRouteInfoContent();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.routeinfo_item, null);

				holder = new ViewHolder();

				holder.routeListItemIconIV = (ImageView) convertView.findViewById(R.id.item_title_icon);
				holder.routeNextTV = (TextView) convertView.findViewById(R.id.item_text_next);
				holder.routeDisTV = (TextView) convertView.findViewById(R.id.item_text_nextdis);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.routeListItemIconIV.setImageBitmap(routeListItemIcon[position]);

			holder.routeNextTV.setText(szNextName[position]);
			float nextDis = lNextDis[position];
			// Uses DecimalFormat "####", which rounds half-even. For example, 1500 gives 1.5,
			// which is shown as "2km", while 2500 gives "2km" as well.
			if (nextDis >= 100000000) {
				unit = "km";

				holder.routeDisTV.setText(99999.0F + unit);
			} else if (nextDis >= 1000) {
				DecimalFormat df = new DecimalFormat("####");
				unit = "km";

				holder.routeDisTV.setText(df.format(nextDis / 1000) + unit);

			} else if (nextDis >= 0) {
				unit = "m";
				// Metres are truncated, not rounded, so 999.7 shows as "999m".
				holder.routeDisTV.setText((int) nextDis + unit);
			}

			return convertView;
		}

		public void setRouteInfoContent() {
			if (null != pathInfo) {
				// All three arrays share one length and are indexed by row position, which
				// getCount also derives from mRoadNode.
				int nCount = pathInfo.mRoadNode.length;
				lNextDis = new float[nCount];
				szNextName = new String[nCount];
				routeListItemIcon = new Bitmap[nCount];
				for (int i = 0; i < nCount; i++) {
					// Each node's icon file is chosen by its sound type, for example type 3 loads
					// "dir/SOU3.PNG" under the image folder.
					routeListItemIcon[i] = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "dir/SOU" + pathInfo.mRoadNode[i].cSoundType + ".PNG");
				}
				for (int i = 0; i < nCount; i++) {
					// The last row of a route with two or more nodes shows the previous node's
					// remaining distance instead of its own next distance. A single-node route
					// keeps its own lNextDis.
					if (nCount >= 2 && i == nCount - 1) {
						lNextDis[i] = pathInfo.mRoadNode[i - 1].lRemainDis;
					} else {
						lNextDis[i] = pathInfo.mRoadNode[i].lNextDis;
					}

					szNextName[i] = Tool.getString(pathInfo.mRoadNode[i].szNextName);
				}
			}
		}

		class ViewHolder
		{
			ImageView routeListItemIconIV;
			TextView routeNextTV;
			TextView routeDisTV;
		}

		@Override
		public int getCount()
		{
			// Returns zero when there is no path, so the list is empty rather than reading null
			// arrays.
			return pathInfo != null ? pathInfo.mRoadNode.length : 0;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			// The row position itself is returned, since the row data lives in the parallel
			// arrays.
			return position;
		}

	}

	@Override
	public void onEventOccured(Notifier notifier, Object param)
	{
		if (notifier instanceof RouteNotifier && param instanceof NotifierParam) {
			// type 0: the route was destroyed
			if (((NotifierParam) param).mType == 0) {
				Intent intent = new Intent(RoutesInfo.this, RoutesManage.class);
				Bundle bundel = new Bundle();
				bundel.putBoolean("hasRoute", false);
				bundel.putBoolean("isMock", false);
				// Sends an explicit null path together with false flags, so RoutesManage opens in
				// its no-route state.
				bundel.putSerializable("pathInfo", null);
				intent.putExtras(bundel);
				startActivity(intent);
				finish();
			}
		}

	}

}
