/*
 * Activity for voice POI search. The search button locks orientation, clears the list and starts
 * recording through PrilarenVoiceSearchService with mListener. mListener reads the reply as JSON
 * whose "nbest" array holds name-and-coordinate strings, and builds one POI per entry. It stores
 * them in the PoiSearchResult singleton and shows them through the adapter with a total count.
 * Handled errors show a toast and a zero count, and orientation is unlocked once the reply is
 * handled.
 */
package com.autonavi.xmgd.voicesearch;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.VioceExpandableListAdapter;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.meltadex.mek.POI;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrilarenVoiceSearch extends GDActivity {
	private ExpandableListView mLView;
	
	private VioceExpandableListAdapter mAdapter;
	
	private ImageButton btnSearch;
	
	private TextView	totalNum;
	
	/**
	 * Rebuilt for each reply; entries before a failing one stay filled.
	 */
	private POI[]	mPois = null;
	
	private PrilarenVoiceSearchService.IVoiceSearchListener mListener = new PrilarenVoiceSearchService.IVoiceSearchListener() {
		@Override
		public void onReceiveResult(String nbest) {
			JSONArray nbests;
			try {
				JSONObject obj = new JSONObject(nbest);
				nbests = obj.getJSONArray("nbest");
				int len = nbests.length();
				mPois = new POI[len];
				POI poi = new POI();
				for ( int i = 0; i < len; i++ ) {
					mPois[i] = new POI();
					String node = nbests.getString(i);
					String[] ss = parseNode(node);
					// The name is GBK-encoded and capped at szName.length - 1 bytes, so the last
					// byte of szName is never written.
					byte[] name = ss[0].getBytes("GBK");
					int nameLen = Math.max(0, Math.min(name.length, mPois[i].szName.length - 1));
					System.arraycopy(name,0,mPois[i].szName,0,nameLen);
					// ss[1] is latitude and ss[2] longitude, both scaled by 1000000: "31.5" gives
					// 31500000.
					mPois[i].lLat = (int)Math.round(Double.parseDouble(ss[1]) * 1000000);
					mPois[i].lLon = (int)Math.round(Double.parseDouble(ss[2]) * 1000000);
					
					// The POI found at the coordinate supplies the address and admin code; with
					// none, a fixed road-name text is used and lAdminCode is left alone.
					POI poii = new PoiApply().getPoiFromCoord(mPois[i].lLon,mPois[i].lLat);
					if (poii != null) {
						mPois[i].copyAddr(poii.szName);
						
					} else {
						mPois[i].copyAddr(Tool.getBytes("未知道路"));
					}
					if (poii != null) {
						mPois[i].lAdminCode	= 	poii.lAdminCode;
					}
				}
				// Only a non-empty reply is stored in PoiSearchResult; the adapter reads it back
				// from there, so both stay in step.
				if ( len != 0 ) {
					PoiSearchResult.getIntentance().setResult(mPois);
					mAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
					totalNum.setText(Tool.getString(PrilarenVoiceSearch.this, R.string.text_numtotal)
							+ PoiSearchResult.getIntentance().getTotalNumber()
							+ Tool.getString(PrilarenVoiceSearch.this, R.string.text_numunit));
				} else {
					App.getApp().showToast(R.string.toast_nodata);
					totalNum.setText(Tool.getString(PrilarenVoiceSearch.this, R.string.text_numtotal)
							+	0
							+ Tool.getString(PrilarenVoiceSearch.this, R.string.text_numunit));
				}
			} catch (JSONException e) {
				App.getApp().showToast(R.string.toast_requestfail);
				totalNum.setText(Tool.getString(PrilarenVoiceSearch.this, R.string.text_numtotal)
						+	0
						+ Tool.getString(PrilarenVoiceSearch.this, R.string.text_numunit));
			} catch (NumberFormatException e) {
				App.getApp().showToast(R.string.toast_requestfail);
				totalNum.setText(Tool.getString(PrilarenVoiceSearch.this, R.string.text_numtotal)
						+	0
						+ Tool.getString(PrilarenVoiceSearch.this, R.string.text_numunit));
			} catch (IndexOutOfBoundsException e) {
				App.getApp().showToast(R.string.toast_requestfail);
				totalNum.setText(Tool.getString(PrilarenVoiceSearch.this, R.string.text_numtotal)
						+	0
						+ Tool.getString(PrilarenVoiceSearch.this, R.string.text_numunit));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			unlockCurrentOrientation();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without App.instance no layout is set and init never runs, so every view field stays
		// null.
		if ( App.instance != null ) {
			setContentView(R.layout.voice_search);
			init();
		}
	}

	private void init() {
		GDTitle title = (GDTitle) findViewById(R.id.title_voicesearch);
		title.setText(R.string.title_voicesearch);
		
		btnSearch = (ImageButton) findViewById(R.id.btn_search);
		//点击事件
		btnSearch.setBackgroundResource(R.drawable.search_button);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lockCurrentOrientation();
				mAdapter.setPoiArray(null);
				// The list is emptied before recording; results arrive later through mListener.
				PrilarenVoiceSearchService.getService().startVoiceRecorder(PrilarenVoiceSearch.this, 
						"http://vois2.prilaren.com.tw/SHPOI/search.php", 
						"ShangHaiPOI",
						mListener);
			}
		});
		mAdapter = new VioceExpandableListAdapter();
		mAdapter.setActivityName(this.getClass().getName());
		mAdapter.setContext(this);
		mLView = (ExpandableListView) findViewById(R.id.list_poi);
		// Group indicators are placed by offsets measured from the screen's right edge.
		mLView.setIndicatorBounds(
				App.getApp().getScreenSize()[0]- this.getResources().getInteger(R.integer.indicatorbounds_left),
				App.getApp().getScreenSize()[0]- this.getResources().getInteger(R.integer.indicatorbounds_right)
		);
		mLView.setAdapter(mAdapter);
		mLView.setFastScrollEnabled(true);
		// Shows whatever PoiSearchResult still holds, so earlier results reappear when the screen
		// reopens.
		mAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
		
		totalNum  = title.getLeftView();
		totalNum.setVisibility(View.VISIBLE);
		totalNum.setBackgroundDrawable(new BitmapDrawable(Tool.loadImage(this, R.drawable.search_num)));
		totalNum.setText(Tool.getString(this, R.string.text_numtotal) + PoiSearchResult.getIntentance().getTotalNumber() + Tool.getString(this, R.string.text_numunit));
	}
	
	/**
	 * Splits on the last '(' and the last ','; the character before each, and the final character,
	 * are dropped. "Park (31.5 ,121.25)" gives "Park", "31.5", "121.25". A string lacking either
	 * mark throws IndexOutOfBoundsException, which the listener catches.
	 */
	private String[] parseNode ( String node )
	{
		String[] nodes = new String[3];
		int index = node.lastIndexOf(",");
		String sub = node.substring(index + 1, node.length() - 1);
		nodes[2] = sub;
		
		int id = node.lastIndexOf("(");
		sub = node.substring(id + 1, index - 1);
		nodes[1] = sub;
		sub = node.substring(0, id - 1);
		nodes[0] = sub;
		return nodes;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back tells the adapter first, then closes the screen.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			mAdapter.onBackClick();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
