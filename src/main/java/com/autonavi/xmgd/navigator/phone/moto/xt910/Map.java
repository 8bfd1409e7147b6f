/*
 * Hosts the main map screen. It builds the on-map controls, passes map-engine callbacks (drawing,
 * location, route planning, simulated and real guidance, status changes) to a MapOpera helper, and
 * refreshes the speed, distance, next-cross and safety-icon widgets from the guidance data.
 * First-start flags, the MapOpera instance and the serialized path info survive configuration
 * changes through a retained Bundle, which onCreate and Init read before any view is built. Other
 * screens drive it with action intents handled in onNewIntent, and a stored SHOWMAP or NAVI URI is
 * turned into those same intents by doRequest.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.contact.ContactsTool;
import com.autonavi.xmgd.controls.GDBackCarButton;
import com.autonavi.xmgd.controls.GDCurrentPointButtonEx;
import com.autonavi.xmgd.controls.GDHighwayGuide;
import com.autonavi.xmgd.controls.GDImageButton;
import com.autonavi.xmgd.controls.GDIndicateButton;
import com.autonavi.xmgd.controls.GDListAdapter;
import com.autonavi.xmgd.controls.GDMenuItem;
import com.autonavi.xmgd.controls.GDPhoneStateListener;
import com.autonavi.xmgd.controls.GDScrollText;
import com.autonavi.xmgd.controls.GDZoomButton;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.BaseNavigate;
import com.autonavi.xmgd.middleware.map.CarObject;
import com.autonavi.xmgd.middleware.map.DogObject;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.GeoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.MoveIndicatorObject;
import com.autonavi.xmgd.middleware.map.PathObject;
import com.autonavi.xmgd.middleware.map.ScrCoordinate;
import com.autonavi.xmgd.middleware.map.SkyObject;
import com.autonavi.xmgd.middleware.ui.MapActivity;
import com.autonavi.xmgd.middleware.ui.MapView;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.autonavi.xmgd.networkapp.GDTimer;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.ITimerListener;
import com.autonavi.xmgd.toolbox.gpscamera.CameraPreview;
import com.autonavi.xmgd.toolbox.positionsms.ContactAccessor;
import com.autonavi.xmgd.toolbox.positionsms.ContactInfo;
import com.autonavi.xmgd.toolbox.positionsms.PosSMSPOI;
import com.autonavi.xmgd.toolbox.positionsms.PosSmsSend;
import com.autonavi.xmgd.toolbox.positionsms.PositionSmsManager;
import com.meltadex.dog50.ASESAFEDATA;
import com.meltadex.dog50.ASEUSERPOI;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.mek.ROADNODE;
import com.meltadex.mek.wrapperROADINFO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class Map extends MapActivity implements MapStatusManage.IMapStatusListener {
    /**
     * Managed-dialog ids passed to showDialog and switched on in onCreateDialog. The three
     * CURRENTPOINT ids are the ones showCurPointDlg picks for its choices 0, 1 and 2.
     */
    public final static int EXITAPP_DLG = 0;
    public final static int CALROUTE_DLG = 1;
    public final static int OFFSETRECALROUTE_DLG = 2;
    public final static int SIMULATEEND_DLG = 3;
    public final static int IFSYSTEMGPSOFF_DLG = 4;
    public final static int NETLOCATIONOFF_DLG = 5;
    public final static int NONLOCTIONENDPOINT_DLG = 6;
    public final static int CURRENTPOINT_NOROUTENOMOVE_DLG = 7;
    public final static int CURRENTPOINT_NOROUTEMOVE_DLG = 8;
    public final static int CURRENTPOINT_ROUTEMOVE_DLG = 9;

    /**
     * URI schemes accepted from the stored MINIMAP_ACTION_URI value, compared case-insensitively.
     * doRequest turns SHOWMAP into a start point and NAVI into a destination.
     */
    private static final String SCHEME_NAVI = "NAVI";
    private static final String SCHEME_SHOW = "SHOWMAP";

    /**
     * Scale labels indexed by MapOpera.getScale() and by the value of engine parameter type 0.
     * Both sources must stay within the thirteen entries, 0..12, or the lookup throws.
     */
    private final static String[] SCALE_LEVEL = { "1000KM", "200KM", "50KM",
            "10KM", "5KM", "2KM", "1KM", "500M", "200M", "100M", "50M", "25M",
            "15M" };

    /**
     * Navigation-panel widgets that setNaviViewVisible swaps with the plain road-name bar.
     * setPathInfoView and doNaviOrMock fill them from guidance data.
     */
    private Button mNextCrossDistanceView = null;
    private ImageView mNextCrossDirImageView = null;
    private GDScrollText mRoadName = null;
    private GDScrollText mNextCrossName = null;
    private ImageButton btnGPSStatus = null;
    private GDBackCarButton btnCarBack = null;
    private GDImageButton btnViewSwitch = null;

    private ImageButton btnVoice = null;
    private GDZoomButton btnZoom = null;
    private GDCurrentPointButtonEx currentPoint = null;
    private GDIndicateButton btnIndicate = null;
    private Button currentSpeed = null;
    private ImageView speedIcon = null;
    private ImageView cameraIcon = null;
    private GDHighwayGuide highWayGuide = null;
    private TextView scaleView = null;
    private TextView testStringView = null;
    private TextView restDistance = null;
    private ImageView restDisUnit = null;

    /**
     * Dialog instances stored when onCreateDialog builds them. Other methods test isShowing on
     * these fields before calling dismissDialog with the matching id.
     */
    private Dialog dlgCalRoute = null;
    private Dialog dlgOffsetRecalRoute = null;
    private Dialog dlgSimuEnd = null;
    private Dialog dlgIfSysGpsOff = null;
    private Dialog dlgIfNetLocationOff = null;
    private AlertDialog dlgGpsNotOpen = null;

    /**
     * Per-dialog subsets of curpointAllItems, built when each current-point dialog is first
     * created. The list click listeners index into them by position, so each list must stay in the
     * same order as its adapter.
     */
    private ArrayList<GDMenuItem> curpointItems_NoRouteNoMove = null;
    private ArrayList<GDMenuItem> curpointItems_NoRouteMove = null;
    private ArrayList<GDMenuItem> curpointItems_RouteMove = null;
    private ArrayList<GDMenuItem> curpointAllItems = null;

    private AlertDialog dlgCurPoint_NoRouteNoMove = null;
    private AlertDialog dlgCurPoint_NoRouteMove = null;
    private AlertDialog dlgCurPoint_RouteMove = null;

    private Dialog dlgExitApp = null;
    private MapView mMapView = null;
    private MapActivity.IMapController mMapController = null;
    private MapOpera mMapOpera = null;

    /**
     * Distance to the next cross from the latest guidance update. onMyDrawSomethingInZoom passes
     * it to drawZoomProgressBar.
     */
    private int nextDis = 0;

    /**
     * Serializable copy of the current route's navigation info, path info and road nodes. It is
     * retained across configuration changes and sent as the pathInfo extra to RoutesManage and
     * RoutesInfo.
     */
    private SerialPathInfo sPathInfo = null;

    /**
     * True until the first onMyDrawMapWillFinish. Init uses it to choose between building a new
     * MapOpera and SerialPathInfo and restoring the retained ones.
     */
    private boolean fisrtStartApp = true;
    /**
     * These two flags make the location-fixed and locating voice prompts in
     * onMyLocationStatusChanged play only once each.
     */
    private boolean firstLocation = true;
    private boolean firstStartLocation = true;
    /**
     * Set when saved destinations are replanned at first start. The GPS-off question is then held
     * back until onMyRoutePlanCompleted instead of being asked in onMyDrawMapWillFinish.
     */
    private boolean calLastRoute = false;
    /**
     * Set by the recalRoute intent and consumed in onMyDrawMapWillFinish, which shows the planning
     * dialog and replans after the next draw.
     */
    private boolean needReCalRoute = false;
    /**
     * Set by doCarBackClicked just before it returns to the screen that asked to show a map point
     * or cross. onResume then restores the car view unless the map is showing a point or cross
     * again.
     */
    private boolean shouldDoShowMapBack = false;
    private boolean shouldDoShowCrossBack = false;
    /**
     * Set when a showMap or showCross intent has to close the simulation-end dialog. The next
     * onNewIntent shows that dialog again and clears the flag.
     */
    private boolean showSimulateEndDlg = false;

    /**
     * Guard that makes doAppExit's teardown run only once. It is retained across configuration
     * changes so a recreated activity keeps the guard.
     */
    private boolean appExitedDone = false;
    /**
     * Set when day/night changes while another activity is on top. onResume then reapplies the day
     * or night images and clears the flag.
     */
    private boolean needUpdateReource = false;
    /**
     * Blocks a second back-to-list launch in doCarBackClicked until onResume clears it.
     */
    private boolean isBackBtnClicked = false;
    /**
     * Class name delivered with the showMap intent. doCarBackClicked starts that class by name to
     * go back to the caller.
     */
    private String showMapActivityName = "";

    /**
     * Lets other classes open one of the dialog ids above through this activity's managed dialogs.
     */
    public void showMapDialog(int n) {
        showDialog(n);
    }

    /**
     * Request code for the contact picker started from the current-point menu. onActivityResult
     * acts only on this code together with RESULT_OK.
     */
    private final int PICK_CONTACT_REQUEST = 0x1442;
    /**
     * When fired, its listener passes a fixed argument to MapEngine.MEK_TmcSelectCityDir and shows
     * the returned code as a toast.
     */
    GDTimer testTimer =new GDTimer(5000, new ITimerListener() {
		
		@Override
		public void onTimer() {
			int nInfo=0;
			nInfo=MapEngine.MEK_TmcSelectCityDir(110101);
			App.getApp().showToast("MEK_TmcSelectCityDir="+nInfo);
		}
	});
    /**
     * Timeout for network positioning. MENU_MYLOCATION starts it with 20 * 1000, and
     * onMyLocationUpdate stops it when a type-1 result arrives. If it fires first, doLocateTimer
     * reports failure. A getStatus() value of 1 is treated as running here and in
     * onRetainNonConfigurationInstance.
     */
    private final GDTimer locateTimer = new GDTimer(20 * 1000,new ITimerListener() {
		
		@Override
		public void onTimer() {
			doLocateTimer();
		}
	});
	
	/**
	 * psl is registered for call-state changes in onCreate and released in onDestroy by listening
	 * again with LISTEN_NONE.
	 */
	private TelephonyManager tm = null;
    private GDPhoneStateListener psl = new GDPhoneStateListener();
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without the application instance nothing is built. onStart, onResume and onDestroy test
        // the same condition before touching views.
        if (null == App.instance) {
            return;
        }

        Intent it = getIntent();
        // A map action relaunched from history returns before setContentView, and onMyAppPreCreate
        // finishes and restarts the Start activity for the same case. The flags must equal exactly
        // NEW_TASK | LAUNCHED_FROM_HISTORY, so any extra flag bit skips this path.
        if (null != it && null != it.getAction()
                && Global.isActioonForMap(it.getAction())) {
            if (it.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
                return;
            }
        }

        this.setContentView(R.layout.map);

        // The retained Bundle is read before Init because Init checks fisrtStartApp to decide
        // whether to take mMapOpera and sPathInfo from the same Bundle. The keys must match those
        // written in onRetainNonConfigurationInstance.
        UiActivity.UiObject obj = (UiActivity.UiObject) getLastNonConfigurationInstance();
        if (obj != null) {
            Bundle bundle = (Bundle) obj.getObject(Map.class);
            fisrtStartApp = bundle.getBoolean("fisrtStartApp");
            firstLocation = bundle.getBoolean("firstLocation");
            calLastRoute = bundle.getBoolean("calLastRoute");
            firstStartLocation = bundle.getBoolean("firstStartLocation");
            showSimulateEndDlg = bundle.getBoolean("showSimulateEndDlg");
            shouldDoShowMapBack = bundle.getBoolean("shouldDoShowMapBack");
            shouldDoShowCrossBack = bundle.getBoolean("shouldDoShowCrossBack");
            showMapActivityName = bundle.getString("showMapActivityName");
            appExitedDone = bundle.getBoolean("appExitedDone");
            // The timer object is new with each activity instance, so a timeout that was running
            // is restarted with a full 20 seconds.
            if (bundle.getBoolean("locateTimerRun") == true)
            	locateTimer.start(20 * 1000);
        }

        this.Init();
        
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Registered only after Init has built the views; onDestroy releases the same listener.
        tm.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Returns false to stop creation when a map action was relaunched from history. In that case
     * it first finishes this activity and starts this package's Start activity as a new task.
     * Every other launch returns true.
     */
    public boolean onMyAppPreCreate() {
        Intent it = getIntent();
        if (null != it && null != it.getAction()
                && Global.isActioonForMap(it.getAction())) {
            if (it.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
                finish();
                Intent iStart = new Intent();
                iStart.setAction(Intent.ACTION_MAIN);
                iStart.addCategory(Intent.CATEGORY_LAUNCHER);
                iStart.setComponent(new ComponentName(
                        "com.autonavi.xmgd.navigator.phone.moto.xt910",
                        "com.autonavi.xmgd.navigator.phone.moto.xt910.Start"));
                iStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iStart);
                return false;
            }
        }
        return true;
    }

    /**
     * When bFinished is true it leaves the map and starts the Start activity as a new task, the
     * same restart used by onMyAppPreCreate. With false it does nothing.
     */
    protected void onUiProcessKilled(boolean bFinished) {
        if (bFinished) {
            finish();
            Intent iStart = new Intent();
            iStart.setAction(Intent.ACTION_MAIN);
            iStart.addCategory(Intent.CATEGORY_LAUNCHER);
            iStart.setComponent(new ComponentName(
                    "com.autonavi.xmgd.navigator.phone.moto.xt910",
                    "com.autonavi.xmgd.navigator.phone.moto.xt910.Start"));
            iStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(iStart);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fisrtStartApp", fisrtStartApp);
        bundle.putBoolean("firstLocation", firstLocation);
        bundle.putBoolean("firstStartLocation", firstStartLocation);
        bundle.putBoolean("showSimulateEndDlg", showSimulateEndDlg);
        bundle.putBoolean("shouldDoShowMapBack", shouldDoShowMapBack);
        bundle.putBoolean("shouldDoShowCrossBack", shouldDoShowCrossBack);
        bundle.putBoolean("calLastRoute", calLastRoute);
        bundle.putSerializable("mMapOpera", mMapOpera);
        bundle.putInt("nextDis", nextDis);
        bundle.putSerializable("sPathInfo", sPathInfo);
        bundle.putString("showMapActivityName", showMapActivityName);
        bundle.putBoolean("appExitedDone", appExitedDone);
        // Records whether the locate timeout was running so onCreate can restart it.
        bundle.putBoolean("locateTimerRun", 
        		(locateTimer.getStatus() == 1 ? true : false));
        return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance())
                .addObject(Map.class, bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != App.instance) {
            // Forces a full repaint each time the screen becomes visible.
            mMapView.repaint(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != App.instance) {
            // Re-enables the back-to-list action in doCarBackClicked whenever this screen comes
            // back.
            isBackBtnClicked = false;

            // If the map is showing a point or cross again, the list screen asked for another one.
            // The pending return is dropped so the new view stays.
            if (shouldDoShowMapBack && mMapOpera.getIsShowMap()) {
                shouldDoShowMapBack = false;
            }

            if (shouldDoShowCrossBack && mMapOpera.getIsShowCross()) {
                shouldDoShowCrossBack = false;
            }

            // Otherwise the car view is restored. moveBack is tried first. If it returns false
            // while the map center already equals the car center, onMyMapCenterChanged(0)
            // refreshes the road name and path panel as a normal recenter would.
            if (shouldDoShowMapBack && !mMapOpera.getIsShowMap()) {
                if (!mMapController.moveBack()) {
                    GaoCoordinate gc = new GaoCoordinate(0, 0);
                    GaoCoordinate cc = new GaoCoordinate(0, 0);
                    mMapController.getMapCenter(gc);
                    mMapController.getCarCenter(cc);
                    if (gc.getLongitude() == cc.getLongitude()
                            && gc.getLatitude() == cc.getLatitude()) {
                        this.onMyMapCenterChanged(0);
                    }
                }
                btnCarBack.setState(0);
                btnCarBack.hide();
                // Status 6 and 8 are the ones for which onMapStatusChanged shows the navigation
                // panel, so it is shown again here.
                if (MapStatusManage.getManage().getMapStatus() == 6
                        || MapStatusManage.getManage().getMapStatus() == 8) {
                    setNaviViewVisible(true);
                }
                shouldDoShowMapBack = false;
                mMapView.repaint(true);
            }

            // Returning from a cross: if a map point is still shown underneath, only the cross
            // controls are reset and showMap redisplays the point. Otherwise the same car restore
            // runs and the current-point button comes back.
            if (shouldDoShowCrossBack && !mMapOpera.getIsShowCross()) {
                if (mMapOpera.getIsShowMap()) {
                    currentPoint.setVisibility(View.VISIBLE);
                    btnIndicate.hide();
                    shouldDoShowCrossBack = false;
                    mMapOpera.showMap();
                } else {
                    if (!mMapController.moveBack()) {
                        GaoCoordinate gc = new GaoCoordinate(0, 0);
                        GaoCoordinate cc = new GaoCoordinate(0, 0);
                        mMapController.getMapCenter(gc);
                        mMapController.getCarCenter(cc);
                        if (gc.getLongitude() == cc.getLongitude()
                                && gc.getLatitude() == cc.getLatitude()) {
                            this.onMyMapCenterChanged(0);
                        }
                    }
                    btnCarBack.setState(0);
                    btnCarBack.hide();
                    currentPoint.setVisibility(View.VISIBLE);
                    btnIndicate.hide();
                    if (MapStatusManage.getManage().getMapStatus() == 6
                            || MapStatusManage.getManage().getMapStatus() == 8) {
                        setNaviViewVisible(true);
                    }
                    shouldDoShowCrossBack = false;
                }
                mMapView.repaint(true);
            }

            // A pending URI is handled on every resume. onMyDrawMapWillFinish removes it from
            // preferences after the next draw, which ends the repeats.
            if (null == Global.cache_autonavi)
                Global.cache_autonavi = getSharedPreferences("autonavi", 0);
            String strDataUri = Global.cache_autonavi.getString(
                    "MINIMAP_ACTION_URI", null);
            if (null != strDataUri) {
                Uri data = Uri.parse(strDataUri);
                if (null != data && data.getScheme().equalsIgnoreCase(SCHEME_SHOW)
                        || data.getScheme().equalsIgnoreCase(SCHEME_NAVI)) {
                    doRequest(data);
                }
            }

            // Applies a day/night change that arrived while another activity was on top.
            if (needUpdateReource) {
                setAllImageResource(mMapOpera.getIsPort(), mMapOpera.getIsDay());
                needUpdateReource = false;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. Afterwards the locate timer stops, the call-state listener
        // is released, and this activity is removed from MapStatusManage with any exception
        // ignored. Global.isPhoneCalling is cleared only when the application instance is gone.
        super.onDestroy();

        locateTimer.stop();
        if (null == App.instance) {
            Global.isPhoneCalling = false;
        }
        
        if(null!=tm)
        	tm.listen(psl, PhoneStateListener.LISTEN_NONE);

        try {
            MapStatusManage.getManage().removeListener(this);
        } catch (Exception e) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnedIntent) {
        // Loads the picked contact and shows its display name in a toast. It then writes the map
        // center's longitude and latitude as strings into the navigation field
        // (ContactsTool.CONTACT_FIELDNAME) on that contact, which the contact list reads.
        if (requestCode == PICK_CONTACT_REQUEST
                && resultCode == RESULT_OK) {
        	ContactInfo ci=ContactAccessor.getInstance().loadContact(getContentResolver(), imageReturnedIntent.getData());
        	
            App.getApp().showToast(Tool.getString(this, R.string.toast_stowcontact)+ ci.getDisplayName());
            
            GaoCoordinate gc = new GaoCoordinate(0, 0);
            mMapController.getMapCenter(gc);
            
            ContactsTool.getInstance().addContactFieldSdk(getContentResolver(),
            		ci.getDisplayName(),ContactsTool.CONTACT_FIELDNAME,
            		String.valueOf(gc.getLongitude()), String.valueOf(gc.getLatitude()));

        }
    }

    private void Init() {
        // Configures the MapView and controller, obtains mMapOpera and sPathInfo, registers for
        // map status changes, then builds the views. createViews reads mMapOpera throughout, so
        // mMapOpera must be assigned before it runs.
        mMapView = (MapView) this.findViewById(R.id.mapview);
        mMapView.setZoomButtonUsed(0);
        mMapView.setViewSwitchButtonUsed(0);
        mMapView.setZoomCrossUsed(2);
        mMapView.setCloseZoomCrossByClick(true);

        mMapController = this.getMapController();

        mMapController.setParam(0, 1);
        mMapController.setParam(3, 1);
        mMapController.setParam(1, 1);
        mMapController.setParam(2, 1);
        mMapController.setParam(4, 1);
        mMapController.setParam(5, 1);
        mMapController.setParam(6, 1);
        mMapController.setParam(7, 1);

        if (fisrtStartApp) {
            mMapOpera = new MapOpera(this, mMapController, mMapView);
        } else {
            UiActivity.UiObject object = (UiActivity.UiObject) getLastNonConfigurationInstance();
            if (object != null) {
                Bundle bundle = (Bundle) object.getObject(Map.class);
                mMapOpera = (MapOpera) bundle.getSerializable("mMapOpera");
                // The deserialized MapOpera is bound again to this activity's controller and view,
                // which are new objects after the configuration change.
                mMapOpera.setMapConfig(this, mMapController, mMapView);
            }
        }

        if (fisrtStartApp) {
            // A fresh SerialPathInfo starts with no navigation info, path info or road nodes.
            // onMyRoutePlanCompleted fills it once a route exists.
            sPathInfo = new SerialPathInfo();
            sPathInfo.mNavigateInfo = null;
            sPathInfo.mPathInfo = null;
            sPathInfo.mRoadNode = null;
        } else {
            UiActivity.UiObject object = (UiActivity.UiObject) getLastNonConfigurationInstance();
            if (object != null) {
                Bundle bundle = (Bundle) object.getObject(Map.class);
                sPathInfo = (SerialPathInfo) bundle
                        .getSerializable("sPathInfo");
            }
        }

        if (fisrtStartApp) {
            // Real-time traffic is switched off on every fresh launch; a restored MapOpera keeps
            // its own setting.
            mMapOpera.closeRealTraffic();
        }
     
        // Registered before createViews, so status changes can reach the controls while they are
        // still being set up. onDestroy removes the listener.
        MapStatusManage.getManage().addListener(this);

        createViews();
    }

	private void createViews() {

        mRoadName = (GDScrollText) this.findViewById(R.id.roadname);
        mRoadName.setFocusable(false);
        mRoadName.setTextSize(this.getResources().getDimension(
                R.dimen.map_roadname_textsize));
        // Filled from MapOpera now; updateMoveMapView keeps it current after the map moves.
        mRoadName.setText(mMapOpera.getCurrentRoadName());
        mRoadName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        mNextCrossName = (GDScrollText) this.findViewById(R.id.nextCrossName);
        mNextCrossName.setTextSize(this.getResources().getDimension(
                R.dimen.map_roadname_textsize));
        mNextCrossName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        testStringView=(TextView)this.findViewById(R.id.testStringView);
        testStringView.setText("测试版本,严禁销售!");
        testStringView.setVisibility(View.INVISIBLE);
        // The banner is shown only when Yaho.config[1] is set.
        if(Yaho.config[1])
        	testStringView.setVisibility(View.VISIBLE);
        btnGPSStatus = (ImageButton) this.findViewById(R.id.btnGPSStatus);
        btnGPSStatus.setFocusable(true);
        btnGPSStatus.setBackgroundResource(R.drawable.button_gps_0);
        // Opens GPSInfo with a satellite count and a GPS record. Without a location fix it sends a
        // placeholder record instead of MapOpera's: zero position, speed, azimuth, HDOP and
        // altitude, and zero satellites.
        btnGPSStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent(Map.this, GPSInfo.class);
                Bundle bundle = new Bundle();
                if (mMapOpera.getLocationStatus()){
                	bundle.putInt("satelliteCount", mMapOpera.getSatelliteNum());
                	bundle.putSerializable("info", mMapOpera.getGPSInfo());
                }
                else{
                	bundle.putInt("satelliteCount", 0);
                	GPSINFO gpsinfo=new GPSINFO();
                	gpsinfo.lLon=0;
                	gpsinfo.lLat=0;
                	gpsinfo.cStatus='V';
                	gpsinfo.cLongitude='E';
                	gpsinfo.cLatitude='N';
                	gpsinfo.cYear=(byte)0;
                	gpsinfo.cMonth=(byte)1;
                	gpsinfo.cDay=(byte)1;
                	gpsinfo.cHour=(byte)1;
                	gpsinfo.cMinute=(byte)1;
                	gpsinfo.cSecond=(byte)1;
                	gpsinfo.cSatelliteNum=(byte)0;
                	gpsinfo.dSpeed=0.0;
                	gpsinfo.dAzimuth=0.0;
                	gpsinfo.dHDOP=0.0;
                	gpsinfo.dAltitude=0.0;
                	bundle.putSerializable("info", gpsinfo);
                }
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        btnCarBack = (GDBackCarButton) this.findViewById(R.id.btnCarback);
        // State 1 means the button returns to a list screen (map showing a point or cross) and is
        // always visible. State 0 means it recenters on the car and is visible only while the map
        // is moved. doCarBackClicked branches on this state.
        if (!mMapOpera.getIsShowMap() && !mMapOpera.getIsShowCross()) {
            btnCarBack.setState(0);
            if(mMapOpera.getIsMoved())
            	btnCarBack.setVisibility(View.VISIBLE);
            else
            	btnCarBack.setVisibility(View.INVISIBLE);
        } else {
            btnCarBack.setState(1);
            btnCarBack.setVisibility(View.VISIBLE);
        }
        btnCarBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doCarBackClicked();
            }
        });

        scaleView = (TextView) this.findViewById(R.id.scale_text);

        updateScaleIcon();

        btnVoice = (ImageButton) this.findViewById(R.id.btnVoice);
        if (mMapOpera.getTTSEnable()) {
            btnVoice.setBackgroundResource(R.drawable.button_voice_enable);
        } else {
            btnVoice.setBackgroundResource(R.drawable.button_voice_disable);
        }
        btnVoice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Turning voice off stops any speech already playing before disabling it. The icon
                // always follows the new setting.
                if (mMapOpera.getTTSEnable()) {

                    mMapOpera.stopTTS();
                    mMapOpera.setTTSEnable(false);

                    btnVoice
                            .setBackgroundResource(R.drawable.button_voice_disable);
                } else {

                    mMapOpera.setTTSEnable(true);

                    btnVoice
                            .setBackgroundResource(R.drawable.button_voice_enable);
                }
            }
        });

        btnZoom = (GDZoomButton) this.findViewById(R.id.zoomButton);
        btnZoom.setFocusable(true);
        btnZoom.onChanged(mMapOpera.getIsDay());
        updateZoomButton();
        // In view mode 2 the buttons step the map object's elevation instead of the scale and only
        // repaint. updateZoomButton keeps the elevation within 0..9 by disabling the button at
        // each end. In other modes zooming goes through MapOpera and refreshes the moved-map view
        // and the scale label.
        btnZoom.setIZBClickListener(new GDZoomButton.IZBClickListener() {
            public void onZoomInClick() {
                if (mMapOpera.getViewMode() == 2) {
                    MapObject.getObject().down();
                    updateZoomButton();
                    mMapView.repaint(true);
                } else {
                    mMapOpera.zoomIn();
                    updateZoomButton();
                    updateMoveMapView();
                    updateScaleIcon();
                }
            }

            public void onZoomOutClick() {
                if (mMapOpera.getViewMode() == 2) {
                    MapObject.getObject().up();
                    updateZoomButton();
                    mMapView.repaint(true);
                } else {
                    mMapOpera.zoomOut();
                    updateZoomButton();
                    updateMoveMapView();
                    updateScaleIcon();
                }
            }
        });

        currentPoint = (GDCurrentPointButtonEx) this
                .findViewById(R.id.currentPoint);
        currentPoint.setVisibility(View.VISIBLE);
        // The extra button runs the same action as the "to here" menu item. The main button opens
        // one of three current-point dialogs: not moved gives 0, moved without a route gives 1,
        // and moved with a route gives 2.
        currentPoint.setICPClickListener(new GDCurrentPointButtonEx.ICPClickListener() {
            public void onExtraClick() {
                GDMenuItem item = getCurPointMenuItem(R.string.list_tohere);
                if (item != null)
                    item.onItemClick();
            }

            public void onCurrentPointClick() {
                if (mMapOpera.getIsMoved()) {
                    if (!mMapOpera.hasRoute()) {
                        showCurPointDlg(1);
                    } else {
                        showCurPointDlg(2);
                    }
                } else {
                    showCurPointDlg(0);
                }
            }
        });
        if (mMapOpera.getIsShowCross())
            currentPoint.setVisibility(View.INVISIBLE);
        else
            currentPoint.setVisibility(View.VISIBLE);
        // The menu items must exist before any current-point dialog is created, because
        // onCreateDialog copies them out of curpointAllItems.
        CreateCurrentPointMenuItems();
        btnIndicate = (GDIndicateButton) this
                .findViewById(R.id.indicateButton);
        btnIndicate.setFocusable(true);
        btnIndicate.onChanged(mMapOpera.getIsDay());
        // Prior and next start from MapOpera's cross position. Each click moves one cross and then
        // re-checks both ends, enabling prior after a step forward and next after a step back.
        if (!mMapOpera.canGoPriorCross())
            btnIndicate.setPriorEnable(false);
        if (!mMapOpera.canGoNextCross())
            btnIndicate.setNextEnable(false);
        btnIndicate
                .setIIBClickListener(new GDIndicateButton.IIBClickListener() {
                    public void onNextClick() {
                        mMapOpera.goNextCross();
                        if (mMapOpera.canGoPriorCross())
                            btnIndicate.setPriorEnable(true);
                        if (!mMapOpera.canGoNextCross())
                            btnIndicate.setNextEnable(false);
                    }

                    public void onPriorClick() {
                        mMapOpera.goPriorCross();
                        if (!mMapOpera.canGoPriorCross())
                            btnIndicate.setPriorEnable(false);
                        if (mMapOpera.canGoNextCross())
                            btnIndicate.setNextEnable(true);
                    }
                });
        // The cross indicator is visible only while a cross is shown, the opposite of the
        // current-point button above.
        if (mMapOpera.getIsShowCross())
            btnIndicate.show();
        else
            btnIndicate.hide();

        mNextCrossDistanceView = (Button) this
                .findViewById(R.id.nextCrossDistanceView);
        mNextCrossDistanceView.setFocusable(false);
        mNextCrossDistanceView.setFocusableInTouchMode(false);
        // Tapping the next-cross distance switches MapOpera's whole-route view.
        mNextCrossDistanceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMapOpera.switchWholeView();
            }
        });
        mNextCrossDirImageView = (ImageView) this
                .findViewById(R.id.nextCrossDirImageView);

        btnViewSwitch = (GDImageButton) this.findViewById(R.id.btnViewSwitch);

        btnViewSwitch.setFocusable(true);
        btnViewSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Switching view mode also changes which zoom limits apply and the scale label, so
                // both are refreshed.
                mMapOpera.switchViewMode();
                updateZoomButton();
                updateScaleIcon();
            }
        });

        currentSpeed = (Button) this.findViewById(R.id.currentSpeed);
        currentSpeed.setGravity(Gravity.CENTER_VERTICAL);
        currentSpeed.setTypeface(Typeface.DEFAULT_BOLD);
        currentSpeed.setFocusable(false);
        currentSpeed.setText("0");
        speedIcon=(ImageView)this.findViewById(R.id.speedIcon);
        speedIcon.setVisibility(View.INVISIBLE);
        cameraIcon=(ImageView)this.findViewById(R.id.cameraIcon);
        // The camera image is loaded once here; doNaviOrMock only shows or hides it.
        Bitmap cameraImg=Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/Camera.PNG");
        cameraIcon.setImageBitmap(cameraImg);
        cameraIcon.setVisibility(View.INVISIBLE);
        highWayGuide=(GDHighwayGuide)this.findViewById(R.id.guidePost);
        highWayGuide.setVisibility(View.INVISIBLE);
        restDistance = (TextView) this.findViewById(R.id.restDistance);
        restDistance.setGravity(Gravity.CENTER);
        restDistance.setTypeface(Typeface.DEFAULT_BOLD);
        restDisUnit = (ImageView) this.findViewById(R.id.restDistanceUnit);
        // Must run after every widget above is found, because setAllImageResource touches all of
        // them.
        setAllImageResource(mMapOpera.getIsPort(), mMapOpera.getIsDay());

        // During simulated or real guidance the navigation panel is shown and refilled from
        // retained road node index 1. Otherwise the plain road-name bar is shown.
        if (mMapOpera.getIsMock() || mMapOpera.getIsNavi()) {
            setNaviViewVisible(true);
            if (null != sPathInfo && null != sPathInfo.mRoadNode) {
                setPathInfoView(sPathInfo.mRoadNode[1]);
            }
        } else {
            setNaviViewVisible(false);
        }
    }

    /**
     * Applies one of four background and text-colour sets chosen by orientation and day/night:
     * black text with day images, white text with night images. It then passes the day flag to the
     * custom controls and refreshes the view-switch icon, so it also serves as a general refresh
     * after route planning.
     */
    private void setAllImageResource(boolean isPort, boolean isDay) {
        if (isPort) {
            if (isDay) {
                mRoadName.setBackgroundResource(R.drawable.roadname_bar_port_day);
                mRoadName.setTextColor(Color.BLACK);
                mNextCrossName.setBackgroundResource(R.drawable.roadname_bar_port_day);
                mNextCrossName.setTextColor(Color.BLACK);
                restDistance.setTextColor(Color.BLACK);
                mNextCrossDistanceView.setBackgroundResource(R.drawable.nextcrossdistance_port_day);
                mNextCrossDistanceView.setTextColor(Color.BLACK);
                currentSpeed.setBackgroundResource(R.drawable.speed_day);
                currentSpeed.setTextColor(Color.BLACK);
                scaleView.setTextColor(Color.BLACK);
            } else {
                mRoadName.setBackgroundResource(R.drawable.roadname_bar_port_night);
                mRoadName.setTextColor(Color.WHITE);
                mNextCrossName.setBackgroundResource(R.drawable.roadname_bar_port_night);
                mNextCrossName.setTextColor(Color.WHITE);
                restDistance.setTextColor(Color.WHITE);
                mNextCrossDistanceView.setBackgroundResource(R.drawable.nextcrossdistance_port_night);
                mNextCrossDistanceView.setTextColor(Color.WHITE);
                currentSpeed.setBackgroundResource(R.drawable.speed_night);
                currentSpeed.setTextColor(Color.WHITE);
                scaleView.setTextColor(Color.WHITE);
            }
        } else {
            if (isDay) {
                mRoadName.setBackgroundResource(R.drawable.roadname_bar_land_day);
                mRoadName.setTextColor(Color.BLACK);
                mNextCrossName.setBackgroundResource(R.drawable.roadname_bar_land_day);
                mNextCrossName.setTextColor(Color.BLACK);
                restDistance.setTextColor(Color.BLACK);
                mNextCrossDistanceView.setBackgroundResource(R.drawable.nextcrossdistance_land_day);
                mNextCrossDistanceView.setTextColor(Color.BLACK);
                currentSpeed.setBackgroundResource(R.drawable.speed_day);
                currentSpeed.setTextColor(Color.BLACK);
                scaleView.setTextColor(Color.BLACK);
            } else {
                mRoadName.setBackgroundResource(R.drawable.roadname_bar_land_night);
                mRoadName.setTextColor(Color.WHITE);
                mNextCrossName.setBackgroundResource(R.drawable.roadname_bar_land_night);
                mNextCrossName.setTextColor(Color.WHITE);
                restDistance.setTextColor(Color.WHITE);
                mNextCrossDistanceView.setBackgroundResource(R.drawable.nextcrossdistance_land_night);
                mNextCrossDistanceView.setTextColor(Color.WHITE);
                currentSpeed.setBackgroundResource(R.drawable.speed_night);
                currentSpeed.setTextColor(Color.WHITE);
                scaleView.setTextColor(Color.WHITE);
            }
        }

        currentPoint.setExtraVisible(mMapOpera.getIsMoved(), isDay);
        highWayGuide.onChanged(isDay);
        setViewSwitchIcon(mMapOpera.getViewMode(), mMapOpera.getCarAngle());
        btnZoom.onChanged(isDay);
        btnCarBack.onChanged(isDay);
        btnIndicate.onChanged(isDay);
    }

    public void setViewSwitchIcon(int viewMode, int carAngle) {
        // Mode 1 picks one of sixteen heading icons from carAngle / 22.5, truncated. For example,
        // 90 gives view2d_4 and 350 gives view2d_15; the pressed image adds _b. Modes 0 and 2 use
        // fixed north and 3D icons, and any other mode leaves the button unchanged.
        int nAngleIndex = (int) (carAngle / 22.5);
        if (viewMode == 0) {
        	Bitmap imgNormal = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "viewIcon/north/viewnorth.png");
        	Bitmap imgPress = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "viewIcon/north/viewnorth_1.png");
        	btnViewSwitch.setResource(imgNormal, imgPress, null);

        } else if (viewMode == 1) {
        	Bitmap imgNormal = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "viewIcon/driver/view2d_" + nAngleIndex + ".png");
        	
        	Bitmap imgPress = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "viewIcon/driver/view2d_" + nAngleIndex + "_b.png");
        	
            btnViewSwitch.setResource(imgNormal, imgPress,null);

        } else if (viewMode == 2) {
        	Bitmap imgNormal = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "viewIcon/3d/view3d.png");
        	Bitmap imgPress = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "viewIcon/3d/view3d_1.png");
        	btnViewSwitch.setResource(imgNormal, imgPress, null);

        }
    }

    /**
     * In view mode 2 the plus button is disabled at elevation 9 and the minus button at 0. Other
     * modes ask the controller whether zooming in or out is still possible.
     */
    public void updateZoomButton() {
        if (mMapOpera.getViewMode() == 2) {
            int d = MapObject.getObject().getElevation();
            if (d == 9) {
                btnZoom.setPlusEnable(false);
            } else {
                btnZoom.setPlusEnable(true);
            }
            if (d == 0) {
                btnZoom.setSubEnable(false);
            } else {
                btnZoom.setSubEnable(true);
            }
        } else {
            if (!mMapController.canZoomIn()) {
                btnZoom.setPlusEnable(false);
            } else {
                btnZoom.setPlusEnable(true);
            }

            if (!mMapController.canZoomOut()) {
                btnZoom.setSubEnable(false);
            } else {
                btnZoom.setSubEnable(true);
            }
        }
    }

    /**
     * Shows the label for MapOpera's current scale index.
     */
    public void updateScaleIcon() {
        scaleView.setText(SCALE_LEVEL[mMapOpera.getScale()]);
    }

    /**
     * Picks the GPS icon from the satellite count: the a-series when located, the v-series when
     * not. 0 or fewer gives gps_0, 1 to 2 level 1, 3 to 6 level 2, 7 to 10 level 3, and more than
     * 10 level 4. For example, 5 satellites with a fix give button_gps_a_2.
     */
    public void updateGpsIcon() {
        int nSatelliteNum = mMapOpera.getSatelliteNum();
        if (mMapOpera.getLocationStatus()) {
            if (nSatelliteNum <= 0)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_0);
            else if (nSatelliteNum <= 2)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_a_1);
            else if (nSatelliteNum <= 6)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_a_2);
            else if (nSatelliteNum <= 10)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_a_3);
            else
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_a_4);
        } else {
            if (nSatelliteNum <= 0)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_0);
            else if (nSatelliteNum <= 2)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_v_1);
            else if (nSatelliteNum <= 6)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_v_2);
            else if (nSatelliteNum <= 10)
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_v_3);
            else
                btnGPSStatus.setBackgroundResource(R.drawable.button_gps_v_4);
        }

    }

    /**
     * Re-syncs the voice button with MapOpera's TTS setting, as the click handler in createViews
     * does.
     */
    public void updateVoiceIcon() {
        if (mMapOpera.getTTSEnable()) {
            btnVoice.setBackgroundResource(R.drawable.button_voice_enable);
        } else {
            btnVoice.setBackgroundResource(R.drawable.button_voice_disable);
        }
    }

    /**
     * Type 0 carries the new scale index, used directly as an index into SCALE_LEVEL. All other
     * types are ignored.
     */
    public void onMyEngineParamChanged(int nTpye, int value) {
        switch (nTpye) {
        case 0:
            scaleView.setText(SCALE_LEVEL[value]);
            updateZoomButton();
            break;
        }
    }

    /**
     * Keeps the controls in step with MapStatusManage transitions. Entering 2 or 5 (logged as
     * ShowMap) sets the car-back button to state 1, and entering 10 also hides the current-point
     * button and shows the cross indicator. Leaving those statuses clears these controls unless a
     * return to the list screen is pending. Entering 6 or 8 shows the navigation panel; leaving
     * both hides it.
     */
    public void onMapStatusChanged(int old_status, int new_status) {
        if (new_status == 2
                || new_status == 5) {
            Log.i("onMapStatusChanged", "new_ShowMap");
            btnCarBack.setState(1);
            btnCarBack.show();
        }
        if (old_status == 2
                || old_status == 5) {
            Log.i("onMapStatusChanged", "old_ShowMap");
            if (!shouldDoShowMapBack) {
                btnCarBack.setState(0);
                btnCarBack.hide();
            }
            // When one show-map status follows another, the button is hidden and then shown again
            // in state 1.
            if (new_status == 2
                    || new_status == 5) {
                btnCarBack.setState(1);
                btnCarBack.show();
            }
        }
        if (new_status == 10) {
            btnCarBack.setState(1);
            btnCarBack.show();
            currentPoint.setVisibility(View.INVISIBLE);
            btnIndicate.show();
        }
        if (old_status == 10) {
            if (!shouldDoShowCrossBack) {
                btnCarBack.setState(0);
                btnCarBack.hide();
                currentPoint.setVisibility(View.VISIBLE);
                btnIndicate.hide();
            }
            if (new_status == 2
                    || new_status == 5) {
                btnCarBack.setState(1);
                btnCarBack.show();
            }
        }
        if (new_status == 6
                || new_status == 8) {

            // Moving between 6 and 8 clears the camera list here and again below, before the panel
            // is reset.
            if (old_status == 6
                    || old_status == 8) {
                mMapOpera.clearCameraList();
            }

            setNaviViewVisible(true);
            cameraIcon.setVisibility(View.INVISIBLE);
            speedIcon.setVisibility(View.INVISIBLE);
            if(!highWayGuide.isHide())
            	highWayGuide.hide();
            mMapOpera.clearCameraList();

            // Coming from a show-map or cross status while shouldDoShowCrossBack is set, the panel
            // just shown is hidden again.
            if (old_status == 2
                    || old_status == 5
                    || old_status == 10) {
                if (shouldDoShowCrossBack) {
                    setNaviViewVisible(false);
                }
            }
        } else {
            if (old_status == 6
                    || old_status == 8)
                setNaviViewVisible(false);
        }

        // Entering 8 starts navigation. Leaving 8 stops it unless the new status is 6.
        if (new_status == 8) {
            Log.i("Navi", "startNavi");
            mMapOpera.startNavi();
        } else if (old_status == 8) {
            Log.i("Navi", "stopNavi");
            if (new_status != 6)
                mMapOpera.stopNavi();
        }
    }

    public void onMyAppCreate(int resultCode, String errMsg) {
    }
    
    protected void onUiConfigurationChanged(Configuration oldConfig,
            Configuration newConfig) {
        // After a locale change with a route, path info is read again from the path object into
        // sPathInfo and MapOpera, and the next cross name is set from road node 1. An orientation
        // change reapplies that orientation's images.
        if (!oldConfig.locale.equals(newConfig.locale) && mMapOpera.hasRoute()) {
            PathObject po = MapObject.getObject().getPathObject();
            sPathInfo.setPathInfo(po.getPathInfo().mNavigateInfo, po.getPathInfo().mPathInfo, po.getPathInfo().mRoadNode);
            mMapOpera.updatePathInfo(po.getPathInfo());
            if (null != po.getPathInfo().mRoadNode) {
                mNextCrossName.setText(Tool.getString(po.getPathInfo().mRoadNode[1].szNextName));
            }
        }
        if (oldConfig.orientation != newConfig.orientation) {
            setAllImageResource(mMapOpera.getIsPort(), mMapOpera.getIsDay());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A pending simulation-end dialog is shown first, even for a null intent.
        if (showSimulateEndDlg) {
            showDialog(SIMULATEEND_DLG);
            showSimulateEndDlg = false;
        }
        if (null == intent)
            return;
        // Only intents whose flags are exactly BROUGHT_TO_FRONT or 0 are handled. doRequest calls
        // this method with a new Intent whose flags are 0, so its requests always pass this check.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                || intent.getFlags() == 0) {
            Bundle bundle = intent.getBundleExtra("bundle");
            String action = intent.getAction();
            if (null == action)
                return;

            if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.showMap")) {
                // showMap and showCross close an open simulation-end dialog and set
                // showSimulateEndDlg, so it reappears on the next onNewIntent. The other actions
                // close it without bringing it back.
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                    showSimulateEndDlg = true;
                }
                // The bundle extra must be present for showMap and showCross. Its activityName is
                // kept for doCarBackClicked.
                showMapActivityName = bundle.getString("activityName");
                mMapOpera.showMap();

            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.showCross")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                    showSimulateEndDlg = true;
                }
                // After jumping to the requested cross, both indicator buttons are set from
                // MapOpera's new position.
                int idx = bundle.getInt("position");
                mMapOpera.showCross(idx);
                if (mMapOpera.canGoPriorCross())
                    btnIndicate.setPriorEnable(true);
                else
                    btnIndicate.setPriorEnable(false);
                if (mMapOpera.canGoNextCross())
                    btnIndicate.setNextEnable(true);
                else
                    btnIndicate.setNextEnable(false);

            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.setStart")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                }
                // setStart and setDest take the POI that the sender, or doRequest, left in
                // PoiSearchResult.
                mMapOpera.setStart(PoiSearchResult.getIntentance().getPoi());

            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.setDest")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                }
                mMapOpera.setDest(PoiSearchResult.getIntentance().getPoi());
            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.beginMock")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                }
                // beginMock recenters on the car before starting the simulation with argument 88.
                mMapOpera.goCar();
                mMapOpera.startMock(88);
            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.stopMock")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                }
                mMapOpera.stopMock();
                currentSpeed.setText(Integer.toString(0));
            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.recalRoute")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                }
                // Recalculation is not started here. onMyDrawMapWillFinish shows the planning
                // dialog and replans after the next draw.
                needReCalRoute = true;
            } else if (action
                    .equalsIgnoreCase("com.autonavi.xmgd.action.deleteRoute")) {
                if (null != dlgSimuEnd && dlgSimuEnd.isShowing()) {
                    try {
                        dismissDialog(SIMULATEEND_DLG);
                    } catch (Exception e) {
                    }
                }
                mMapOpera.deleteRoute();
            } else if (action.equalsIgnoreCase("com.autonavi.xmgd.action.exitApp")) {
                // exitApp runs the same one-time teardown as the exit dialog's yes button.
                doAppExit();
            }
        }
    }

    public void onMyMapCenterChanged(int reason) {
        // MapOpera is told first, then the code checks whether the new center has city data;
        // existCityData returning 0 shows a no-data toast. With reason 0 and a route, the path
        // panel is refilled from road node 1, which onResume relies on when it calls this method
        // with 0.
        mMapOpera.onMapCenterChanged(reason);

        GaoCoordinate gc = new GaoCoordinate(0, 0);
        mMapController.getMapCenter(gc);
        
        if (MapObject.getObject().existCityData(gc.getLongitude(),gc.getLatitude()) == 0) {
            App.getApp().showToast(R.string.toast_currentnodata);
        }
        updateMoveMapView();
        if (reason == 0 && mMapOpera.hasRoute()) {
            PathObject po = MapObject.getObject().getPathObject();
            if(null != po.getPathInfo().mRoadNode)
            {
                setPathInfoView(po.getPathInfo().mRoadNode[1]);
            }
        }
    }

    public void updateMoveMapView() {
        // The car-back button is shown while the map is moved or shows a point or cross, and
        // hidden otherwise.
        mRoadName.setText(mMapOpera.getCurrentRoadName());
        currentPoint.setExtraVisible(mMapOpera.getIsMoved(), mMapOpera.getIsDay());
        if(mMapOpera.getIsMoved() || mMapOpera.getIsShowMap() || mMapOpera.getIsShowCross()){
        	btnCarBack.show();
        }else{
        	if(!btnCarBack.isHide())
        		btnCarBack.hide();
        }
    }

    public void onMyDrawCarInMap(Canvas canvas, CarObject.CarDrawInfo info) {
        // Each car and indicator callback lets the superclass draw first, then adds MapOpera's
        // drawing on top.
        super.onMyDrawCarInMap(canvas, info);
        mMapOpera.drawNaviCar(canvas, info);
    }

    public void onMyDrawCarInZoom(Canvas canvas, CarObject.CarDrawInfo info) {
        super.onMyDrawCarInZoom(canvas, info);
        mMapOpera.drawCarInZoom(canvas, info);
    }

    public void onMyDrawCarInWholeView(Canvas canvas, CarObject.CarDrawInfo info) {
        super.onMyDrawCarInWholeView(canvas, info);
        mMapOpera.drawCarInWholeView(canvas, info);
    }

    public void onMyDrawMoveIndicator(Canvas canvas, MoveIndicatorObject.MoveIndicatorDrawInfo info) {
        super.onMyDrawMoveIndicator(canvas, info);
        // The line, cross cursor and distance between car and map center are drawn only while the
        // map is moved.
        if (mMapOpera.getIsMoved()) {
            mMapOpera.drawMoveLine(canvas, info.cx, info.cy,
                    info.mx, info.my);
            mMapOpera.drawCrossCursor(canvas, info.mx, info.my);
            mMapOpera.drawDistant(canvas, info.mx, info.my,
                    info.distance);
        }
    }

    public void onMyDrawSomethingInMap(Canvas canvas, Rect rect) {
        // Layers draw in this order, so later ones cover earlier ones: cameras, lanes, show-map
        // POI, route cross, start-end line, show-cross POI, then the car.
        super.onMyDrawSomethingInMap(canvas, rect);
        mMapOpera.drawCameraOnMap(canvas, rect);
        mMapOpera.drawCarLanes(canvas, rect);
        mMapOpera.drawShowMapPoi(canvas);
        mMapOpera.drawRouteCross(canvas);// 画路口放大图
        mMapOpera.drawStartEndLine(canvas);
        mMapOpera.drawShowCrossPoi(canvas);
        mMapOpera.drawCar(canvas);
    }

    public void onMyDrawMapWillFinish() {
        // Runs after each draw and holds work that must wait for a frame. A pending SHOWMAP or
        // NAVI URI, already handled by onResume, is removed here. Without one, the first draw
        // replans saved destinations and asks about system GPS only when no replanning was
        // started.
        if (null == Global.cache_autonavi)
            Global.cache_autonavi = getSharedPreferences("autonavi", 0);
        String strDataUri = Global.cache_autonavi.getString(
                "MINIMAP_ACTION_URI", null);
        if (null != strDataUri) {
            Uri data = Uri.parse(strDataUri);
            if (null != data && data.getScheme().equalsIgnoreCase(SCHEME_SHOW)
                    || data.getScheme().equalsIgnoreCase(SCHEME_NAVI))
                Global.cache_autonavi.edit().putString("MINIMAP_ACTION_URI",
                        null).commit();
        } else {
            if (fisrtStartApp) {
                if (mMapOpera.readDestinations()) {
                    showDialog(CALROUTE_DLG);
                    calLastRoute = true;
                }
            }
            if (getSystemGpsStatus() == 0
                    && fisrtStartApp && !calLastRoute)
                showDialog(IFSYSTEMGPSOFF_DLG);
        }
        // Cleared after the first pass, so the first-start checks above run once per launch.
        fisrtStartApp = false;
        // A recalRoute request from onNewIntent is carried out here, with the planning dialog
        // shown before replanning begins.
        if (needReCalRoute) {
            showDialog(CALROUTE_DLG);
            mMapOpera.replanRoute();
            needReCalRoute = false;
        }
        // Called after every draw, not only the first.
        mMapOpera.planRouteAfterDraw();
    }

    public void onMyZoomCross(int i) {
        mMapOpera.onZoomCross(i);
    }

    public void onMyDrawSomethingInZoom(Canvas canvas, Rect rect) {
        super.onMyDrawSomethingInZoom(canvas, rect);
        // The progress bar uses nextDis from the latest guidance update.
        mMapOpera.drawZoomProgressBar(canvas, rect, nextDis);
        mMapOpera.drawZoomoutFrame(canvas, rect);
    }

    public void onMyDrawSomethingInWholeView(Canvas canvas, List poiListVector,
            Rect rect) {
        mMapOpera.drawWholeViewFrame(canvas, rect);
    }

    public void onMyDrawSky(Canvas canvas, SkyObject.SkyDrawInfo info) {
        mMapOpera.drawSky(canvas, info);
    }

    // 0: 未移图无路线, 1: 移图无路线, 2: 移图有路线
    private void showCurPointDlg(int which) {
        // Values other than 0, 1 and 2 show no dialog.
        switch (which) {
        case 0:
            showDialog(CURRENTPOINT_NOROUTENOMOVE_DLG);
            break;
        case 1:
            showDialog(CURRENTPOINT_NOROUTEMOVE_DLG);
            break;
        case 2:
            showDialog(CURRENTPOINT_ROUTEMOVE_DLG);
            break;
        }
    }

    private void CreateCurrentPointMenuItems() {
        // Builds every current-point action once, tagged with its string-resource id so
        // getCurPointMenuItem can find it. Items behind Yaho.config[31], [5], [6] and [22] are
        // added only when those flags are set; the dialog builders skip any item that is missing.
        // Each icon is loaded when its item is created.
        curpointAllItems = new ArrayList<GDMenuItem>();
        GDMenuItem item = new GDMenuItem(getString(R.string.list_tohere)) {
            public void onItemClick() {
                mMapOpera.setDest();
            }
        };
        item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/end_point.png"));
        item.setTag(R.string.list_tohere);
        curpointAllItems.add(item);

        item = new GDMenuItem(getString(R.string.list_passhere)) {
            public void onItemClick() {
                // serMid returns -1 on failure and 0 when the point is out of range. Any other
                // value shows no toast.
                int inext = mMapOpera.serMid();
                if (-1 == inext) {
                    App.getApp().showToast(R.string.toast_setmidfailed);
                } else if (0 == inext) {
                    App.getApp().showToast(R.string.toast_setmidoutofrange);
                }
            }
        };
        item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/middle_point.png"));
        item.setTag(R.string.list_passhere);
        curpointAllItems.add(item);

        item = new GDMenuItem(getString(R.string.list_fromhere)) {
            public void onItemClick() {
                if (!mMapOpera.setStart()) {
                    App.getApp().showToast(R.string.toast_setstartfailed);
                }
            }
        };
        item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/start_point.png"));
        item.setTag(R.string.list_fromhere);
        curpointAllItems.add(item);

        item = new GDMenuItem(getString(R.string.list_stowfavorite)) {
            public void onItemClick() {
                // addToFavorite returns 1 on success and -1 when the list is full; every other
                // value is reported as a failure.
                int i = mMapOpera.addToFavorite();
                if (1 == i) {
                    App.getApp().showToast(R.string.toast_addfavosuccess);
                } else if (-1 == i) {
                    App.getApp().showToast(R.string.toast_favofull);
                } else {
                    App.getApp().showToast(R.string.toast_addfavofailure);
                }
            }
        };
        item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/favo_point.png"));
        item.setTag(R.string.list_stowfavorite);
        curpointAllItems.add(item);

        item = new GDMenuItem(getString(R.string.list_stowdsp)) {
            public void onItemClick() {
                // addToDsp returns 0 on success, 2 when full, 3 for a duplicate and 1 on failure.
                // Other codes show nothing.
                int isDsp = mMapOpera.addToDsp();
                if (0 == isDsp) {
                    App.getApp().showToast(R.string.toast_adddspsuccess);
                } else if (2 == isDsp) {
                    App.getApp().showToast(R.string.toast_dspfull);
                } else if (3 == isDsp) {
                    App.getApp().showToast(R.string.toast_dsprepeat);
                } else if (1 == isDsp) {
                    App.getApp().showToast(R.string.toast_adddspfailure);
                }
            }
        };
        item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/dsp_point.png"));
        item.setTag(R.string.list_stowdsp);
        curpointAllItems.add(item);
        
        if (Yaho.config[31]) {
           item = new GDMenuItem(getString(R.string.list_stowcontact)) {
                public void onItemClick() {
                    // The picked contact comes back through onActivityResult under
                    // PICK_CONTACT_REQUEST.
                    startActivityForResult(
                            ContactAccessor.getInstance().getPickContactIntent(),
                            PICK_CONTACT_REQUEST);
                }
            };
            item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/contact.png"));
            item.setTag(R.string.list_stowcontact);
            curpointAllItems.add(item);
        }

        item = new GDMenuItem(getString(R.string.list_sethome)) {
            public void onItemClick() {
                if (mMapOpera.setToHome()) {
                    App.getApp().showToast(R.string.toast_sethomesuccess);
                } else {
                    App.getApp().showToast(R.string.toast_sethomefailure);
                }
            }
        };
        item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/home_point.png"));
        item.setTag(R.string.list_sethome);
        curpointAllItems.add(item);
        
        if (Yaho.config[5])	
        {
            item = new GDMenuItem(getString(R.string.list_sendSMS)) {
                public void onItemClick() {
                	// Sends the current POI to PosSmsSend together with this class name as the
                	// activity to return to. A null POI only shows a toast.
                	PosSMSPOI PosSms=mMapOpera.getPosSms();
                	if(null!=PosSms){
        				Intent it = new Intent(Map.this, PosSmsSend.class);
                		it.putExtra("possmspoi",PosSms);
                		it.putExtra("backactivity",Map.this.getClass().getName());
            			startActivity(it);	
                	}
                	else{
                		App.getApp().showToast("POI Get ERROR!");
                	}
                }
            };
            item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/sms_point.png"));
            item.setTag(R.string.list_sendSMS);
            curpointAllItems.add(item);  
        }
        
        if (Yaho.config[6])	
        {
            item = new GDMenuItem(getString(R.string.list_sendPIC)) {
                public void onItemClick() {
                	Intent it = new Intent(Map.this, CameraPreview.class);
        			startActivity(it);
                }
            };
            item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/sms_point.png"));
            item.setTag(R.string.list_sendPIC);
            curpointAllItems.add(item);  
        }
        
        if (Yaho.config[22])	
        {
            item = new GDMenuItem(getString(R.string.list_datafeedback)) {
                public void onItemClick() {
                	// Feedback opens only when the map center has a nonzero admin code and a road
                	// can be bound there. Either check failing shows the same toast.
                	GaoCoordinate gc=new GaoCoordinate(0, 0);
        			mMapController.getMapCenter(gc);       			
        			int nAdminCode=MapEngine.MEK_GetAdmincode(gc.getLongitude(),gc.getLatitude());
        			if(0==nAdminCode)
        			{
        				App.getApp().showToast(R.string.toast_cannot_datafack);
        				return;
        			}
        			wrapperROADINFO roadInfo=new wrapperROADINFO();
        			int bindRoad=MapEngine.MEK_GetBindRoad(roadInfo,gc.getLongitude(),gc.getLatitude(),0,0);
        			if(0>=bindRoad||null==roadInfo){
        				App.getApp().showToast(R.string.toast_cannot_datafack);
        				return;
        			}
        			
        			Intent it = new Intent(Map.this, DataFeedbackList.class);
        			startActivity(it);
                }
            };
            item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "curpoint/feedback.png"));
            item.setTag(R.string.list_datafeedback);
            curpointAllItems.add(item);  
        }
    }

    private GDMenuItem getCurPointMenuItem(int id) {
        // Linear search by tag. Returns the first item whose tag equals the resource id, or null
        // when the item was never added because its config flag is off.
        for (int i = 0, size = curpointAllItems.size(); i < size; i++) {
            GDMenuItem item = curpointAllItems.get(i);
            if (item.getTag() == id)
                return item;
        }
        return null;
    }

    public void setNaviViewVisible(boolean visible) {
        // Switches between the navigation panel (speed, next-cross distance and direction,
        // remaining distance, next road name) and the plain road-name bar. Hiding also clears the
        // safety icons and the highway guide and closes the whole-route view.
        if (visible) {
            currentSpeed.setVisibility(View.VISIBLE);
            mNextCrossDistanceView.setVisibility(View.VISIBLE);
            mNextCrossDirImageView.setVisibility(View.VISIBLE);
            restDistance.setVisibility(View.VISIBLE);
            restDisUnit.setVisibility(View.VISIBLE);
            mRoadName.setVisibility(View.INVISIBLE);
            mNextCrossName.setVisibility(View.VISIBLE);
        } else {
            currentSpeed.setVisibility(View.INVISIBLE);
            mNextCrossDistanceView.setVisibility(View.GONE);
            mNextCrossDirImageView.setVisibility(View.INVISIBLE);
            cameraIcon.setVisibility(View.INVISIBLE);
            speedIcon.setVisibility(View.INVISIBLE);
            if(!highWayGuide.isHide())
            	highWayGuide.hide();
            restDistance.setVisibility(View.INVISIBLE);
            restDisUnit.setVisibility(View.INVISIBLE);
            mRoadName.setVisibility(View.VISIBLE);
            mNextCrossName.setVisibility(View.INVISIBLE);

            mMapOpera.hideWholeView();
        }
    }

    public void onMyRoutePlanCompleted(PathObject.PathInfo pathInfo) {
        super.onMyRoutePlanCompleted(pathInfo);
        // The GPS-off question held back by onMyDrawMapWillFinish is asked here, once, for the
        // first replanned route while no location has yet been fixed.
        if (getSystemGpsStatus() == 0 && calLastRoute && firstStartLocation) {
            showDialog(IFSYSTEMGPSOFF_DLG);
            calLastRoute = false;
        }

        // On success the path is stored in sPathInfo and MapOpera, and the panel, speed and first
        // voice text come from the navigation info. A null path reports failure.
        if (null != pathInfo) {
            sPathInfo.setPathInfo(pathInfo.mNavigateInfo, pathInfo.mPathInfo,
                    pathInfo.mRoadNode);
            mMapOpera.setPathInfo(pathInfo);
            setPathInfoView(pathInfo.mNavigateInfo.mRoadNode);
            currentSpeed.setText(Integer.toString(pathInfo.mNavigateInfo.mSpeed));
            if(pathInfo.mNavigateInfo.mNaviSoundText != null)
            {
                mMapOpera.playTTS(pathInfo.mNavigateInfo.mNaviSoundText, true);
            }
       } else { //路线规划失败
            mMapOpera.routeCalFailed();
            App.getApp().showToast(Tool.getString(this, R.string.toast_planroutefail));
        }

        // The planning dialog is closed and the images reapplied whether planning succeeded or
        // failed.
        if (null != dlgCalRoute && dlgCalRoute.isShowing()) {
            try {
                dismissDialog(CALROUTE_DLG);
            } catch (Exception e) {
            }
        }

        setAllImageResource(mMapOpera.getIsPort(), mMapOpera.getIsDay());
        mMapView.repaint(true);
    }

    public void onMyDayNightChanged(int value) {
        // MapOpera is updated at once. Images are reapplied now only when this class is the top
        // activity of the app's task; otherwise needUpdateReource defers that to onResume.
        super.onMyDayNightChanged(value);
        mMapOpera.onDayNightChanged(value);
        if (getMyTaskTopActivity().equalsIgnoreCase(
                "com.autonavi.xmgd.navigator.phone.moto.xt910.Map"))
            setAllImageResource(mMapOpera.getIsPort(), mMapOpera.getIsDay());
        else
            needUpdateReource = true;
    }

    public void onMyScreenActiveChanged(int mState) {
        // State 0 hides the zoom buttons unless they have focus. With auto-return on and no point
        // or cross showing, it also recenters on the car unless the car-back button has focus. Any
        // other state shows the zoom buttons.
        if (mState == 0) {
            if (!btnZoom.hasFocus())
                btnZoom.hide();
            if (mMapOpera.getAutoBackCar() && !btnCarBack.hasFocus()) {
                if (!mMapOpera.getIsShowCross() && !mMapOpera.getIsShowMap()) {
                    mMapOpera.goCar();
                }
            }
        } else {
            btnZoom.show();
        }
    }

    private String getCurCrossDisView(int dis) {
        // Formats a distance in metres. Values 0..999 stay in metres; from 1000 they become whole
        // kilometres by integer division, and from 100,000,000 the result is fixed at 99999km. For
        // example, 850 gives "850m", 1500 gives "1km" and 23456 gives "23km". A negative value
        // keeps the default "0  m".
        String str = "0  m";
        if (dis >= 1000) {
            if (dis >= 100000) {
                if (dis >= 100000000) {
                    str = Integer.toString(99999) + "km";
                } else {
                    dis = dis / 1000;
                    str = new DecimalFormat("####").format(dis) + "km";
                }
            } else if (dis >= 10000) {
                dis = dis / 1000;
                str = new DecimalFormat("####").format(dis) + "km";
            } else {
                dis = dis / 1000;
                str = new DecimalFormat("####").format(dis) + "km";
            }
        } else {
            if (dis >= 0)
                str = dis + "m";
        }

        return str;
    }

    public void onMyLocationStatusChanged(int nLocInfoType, int nStatus) {
        // Type 0 with status 2 plays the location-fixed prompt once; type 0 with status 1 plays
        // the locating prompt once. Status 0 clears the satellite list. The GPS icon and the map
        // refresh on every call.
        mMapOpera.onLocationStatusChanged(nLocInfoType, nStatus);
        if (firstLocation && nStatus == 2 && nLocInfoType == 0) {
            firstLocation = false;
            mMapOpera.playTTS(Tool.getString(this, R.string.gps_location), true);
        }
        if (firstStartLocation && nStatus == 1 && nLocInfoType == 0) {
            mMapOpera.playTTS(Tool.getString(this, R.string.gps_locationing), true);
            firstStartLocation = false;
        }
        if (nStatus == 0) {
            mMapOpera.onSatellitesUpdate(null);
        }
        updateGpsIcon();
        mMapView.repaint(true);
    }

    public void onMySatellitesUpdate(Iterable satellites) {
        super.onMySatellitesUpdate(satellites);
        mMapOpera.onSatellitesUpdate(satellites);
        updateGpsIcon();
    }

    public void onMyLocationUpdate(int nLocInfoType, GPSINFO info, boolean mIsGaoCoor) {
        // Type 1 is the branch that stops locateTimer, which MENU_MYLOCATION starts. It sets the
        // POI nearest the fix as the start point and announces it by voice and toast.
        if (nLocInfoType == 1) {
            locateTimer.stop();
        	// Coordinates are used as given when mIsGaoCoor is true; otherwise they are converted
        	// from a GeoCoordinate.
        	GaoCoordinate gc ;
        	if(mIsGaoCoor)
            	gc = new GaoCoordinate(info.lLon, info.lLat);
        	else
        		gc = new GaoCoordinate(new GeoCoordinate(info.lLon, info.lLat));
            PoiApply poiApply = new PoiApply();
            POI poi = poiApply.getPoiFromCoord(gc.getLongitude(), gc.getLatitude());
            mMapOpera.setStart(poi);
            
            String prompt=Tool.getString(this, R.string.toast_networklocation);
            mMapOpera.playTTS(prompt, true);
            App.getApp().showToast(prompt);
        } else {
            // Other types update MapOpera. Only without a route does this method move anything:
            // the whole map when it is not moved, or just the car when it is.
            mMapOpera.onLocationStatusUpdate(nLocInfoType, info);
            mMapOpera.setIsGaoCoor(mIsGaoCoor);
            if (!mMapOpera.hasRoute()) {
            	GaoCoordinate gc ;
            	if(mIsGaoCoor)
                	gc = new GaoCoordinate(info.lLon, info.lLat);
                else
                	gc = new GaoCoordinate(new GeoCoordinate(info.lLon, info.lLat));
            	// The converted coordinates are written back into info, so locateTo and any later
            	// reader of this GPSINFO see converted values.
            	info.lLon=gc.getLongitude();
            	info.lLat=gc.getLatitude();
                
                if (!mMapOpera.getIsMoved())
                    mMapController.locateTo(info);
                else
                    MapObject.getObject().getCarObject().locateTo(info);
                mMapView.repaint(true);
            }
        }
    }

    public void onMyMockRunning(BaseNavigate.NavigateInfo naviInfo) {
        doNaviOrMock(naviInfo);
    }

    public void onMyMockCompleted() {
        // Stops the simulation, zeroes the speed and repaints. It then offers navigate or delete
        // in the simulation-end dialog and stops navigation.
        mMapOpera.stopMock();
        currentSpeed.setText(Integer.toString(0));
        mMapView.repaint(true);
        showDialog(SIMULATEEND_DLG);
        mMapOpera.stopNavi();
    }

    public void onMyMockStart() {
    }

    public void onMyMockStop() {
    }

    public void onMyNavigateStart() {
    }

    public void onMyNavigateStop() {

    }

    public void onMyNavigateRunning(BaseNavigate.NavigateInfo naviInfo) {
        // Guidance keeps running without a location fix, but the speed set by doNaviOrMock is then
        // shown as 0.
        doNaviOrMock(naviInfo);
        if (mMapOpera.getLocationStatus() == false) {
            currentSpeed.setText("0");
        }
    }

    public void onMyNavigateCompleted() {
        // At the end of guidance the route is deleted as well as navigation stopped.
        mMapOpera.stopNavi();
        mMapOpera.deleteRoute();
    }

    public boolean onMyNavigateNeedGpsInfo(GPSINFO gpsInfoRef, boolean[] gps){
    	// Copies MapOpera's GPS record into gpsInfoRef. Returns true only when a record exists and
    	// location is fixed, with gps[0] set to false. With a record but no fix it still copies
    	// it, sets gps[0] to the Gao-coordinate flag and returns false. Without a record nothing
    	// is filled.
    	boolean bRet=false;
    	if(mMapOpera.getGPSInfo() != null && mMapOpera.getLocationStatus()){
    		GPSINFO.fill(gpsInfoRef, mMapOpera.getGPSInfo());
    		gps[0]=false;
    		bRet=true;
    	}
    	else
    	{
    		if(null!=mMapOpera.getGPSInfo()){
    			GPSINFO.fill(gpsInfoRef, mMapOpera.getGPSInfo());
    			gps[0]=mMapOpera.getIsGaoCoor();
    		}
    	}
    	
    	return bRet;
    }

    public void onMyNavigateBeforeLeeway(){
    	// The toast appears only while the app is active, but the voice prompt always plays, after
    	// any current speech is stopped.
    	if(mMapOpera.isAppActive()){
    		App.getApp().showToast(R.string.toast_leeway);
    	}
    	mMapOpera.stopTTS();
    	mMapOpera.playTTS(Tool.getString(this, R.string.leeway_tts), true);
    }
    
    public void onMyNavigateAfterLeeway(PathObject.PathInfo pathInfo){
    	   // Handles the new path like onMyRoutePlanCompleted, without dialogs or image refresh.
    	   if (null != pathInfo) {
               sPathInfo.setPathInfo(pathInfo.mNavigateInfo, pathInfo.mPathInfo,
                       pathInfo.mRoadNode);
               mMapOpera.setPathInfo(pathInfo);
               setPathInfoView(pathInfo.mNavigateInfo.mRoadNode);
               currentSpeed.setText(Integer.toString(pathInfo.mNavigateInfo.mSpeed));
               if(pathInfo.mNavigateInfo.mNaviSoundText != null)
               {
                   mMapOpera.playTTS(pathInfo.mNavigateInfo.mNaviSoundText, true);
               }
          } else { //路线规划失败
               mMapOpera.routeCalFailed();
               App.getApp().showToast(Tool.getString(this, R.string.toast_planroutefail));
           }
           mMapView.repaint(true);
    }
    private void setPathInfoView(ROADNODE node) {
        // Fills the panel from a road node: next-cross distance, remaining distance, direction
        // icon and next road name.
        mNextCrossDistanceView.setText(getCurCrossDisView(node.lNextDis));

        // The number part of the remaining distance is put in bold. For example, 23456 becomes
        // "23km" and then <b>23</b>km. If the HTML step throws, the plain string is kept.
        String crossDis = getCurCrossDisView(node.lRemainDis);
        CharSequence cs = crossDis;
        try {
            if(crossDis.endsWith("km"))
                cs = Html.fromHtml("<b>" + crossDis.substring(0, crossDis.lastIndexOf("km"))+"</b>" + "km");
            else
                cs = Html.fromHtml("<b>" + crossDis.substring(0, crossDis.lastIndexOf("m"))+"</b>" + "m");
        } catch (Exception e) {
        }
        restDistance.setText(cs);
        
        short dirId = node.cSoundType;
        // Only cSoundType values 0..99 load an icon, from dir/SOU<n>.PNG; other values keep the
        // previous image.
        if (dirId >= 0 && dirId <= 99) {
            Bitmap img =Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "dir/SOU" + dirId + ".PNG");
            mNextCrossDirImageView.setImageBitmap(img);
        }
        mNextCrossName.setText(Tool.getString(node.szNextName));
    }

    public void doNaviOrMock(BaseNavigate.NavigateInfo naviInfo) {
        // Shared by real and simulated guidance. Text, speed and nextDis update on every call.
        // Icons, safety data, voice and the highway guide update only when mNeedRedrawMap is set,
        // and the map is repainted after them.
        mMapOpera.onMockOrNaviRunning(naviInfo);
        nextDis = naviInfo.mRoadNode.lNextDis;
        setPathInfoView(naviInfo.mRoadNode);
        currentSpeed.setText(Integer.toString(naviInfo.mSpeed));
        if (naviInfo.mNeedRedrawMap) {
            // Only the mode 1 icon depends on the car angle, so only that mode is refreshed here.
            if (mMapOpera.getViewMode() == 1)
                setViewSwitchIcon(mMapOpera.getViewMode(), mMapOpera.getCarAngle());
            // Camera and speed icons and the camera list are cleared before each rebuild, so they
            // reflect only the current safety records.
            cameraIcon.setVisibility(View.INVISIBLE);
            speedIcon.setVisibility(View.INVISIBLE);
            mMapOpera.clearCameraList();
            // Safety records are read only when MapOpera's dog setting is enabled; voice text and
            // the highway guide below are handled either way.
            if (mMapOpera.getDogEnable())
            {
	            DogObject pDogObject = naviInfo.mDogObject;
	            
	            ASESAFEDATA[] aseSafeDatas_map = pDogObject.getMapDogList();
	            if(null!=aseSafeDatas_map&&0!=aseSafeDatas_map.length){
	            	for (int i = 0; i < aseSafeDatas_map.length; ++i)
	            	{	        	  
	            		// Map records: kinds 1 to 4 show the camera icon and add a camera at the
	            		// record's screen position. Kinds 27 to 36 select SAFEICON_B4 to B13 in
	            		// order, and 37 to 40 all select B14; for example, kind 30 shows B7. When
	            		// several records match, the last one processed sets the speed icon.
	            		switch (aseSafeDatas_map[i].ucKind)
	            		{
	            		case 1:
	            		case 2:
	            		case 3:
	            		case 4:
	            			cameraIcon.setVisibility(View.VISIBLE);
	            			mMapOpera.addCameraLocation(aseSafeDatas_map[i].lScrX,
	            					aseSafeDatas_map[i].lScrY);
	            			break;
	            		case 27:
	            			Bitmap img=Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B4.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	            		case 28:
	            			img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B5.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	            		case 29:
	            			img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B6.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	            		case 30:
	            			img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B7.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	            		case 31:
	            			img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B8.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	            		case 32:
	            			img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B9.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	            		case 33:
	            			img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B10.png");
	            			speedIcon.setImageBitmap(img);
	            			speedIcon.setVisibility(View.VISIBLE);
	            			break;
	                    case 34:
	                    	img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B11.png");
	                		speedIcon.setImageBitmap(img);
	                		speedIcon.setVisibility(View.VISIBLE);
	                        break;
	                    case 35:
	                    	img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B12.png");
	                		speedIcon.setImageBitmap(img);
	                		speedIcon.setVisibility(View.VISIBLE);
	                        break;
	                    case 36:
	                    	img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B13.png");
	                		speedIcon.setImageBitmap(img);
	                		speedIcon.setVisibility(View.VISIBLE);
	                        break;
	                    case 37:
	                    case 38:
	                    case 39:
	                    case 40:
	                    	img = Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "SafeIcon/SAFEICON_B14.png");
	                		speedIcon.setImageBitmap(img);
	                		speedIcon.setVisibility(View.VISIBLE);
	                        break;
	            		}
	            	}
	            }
	            ASEUSERPOI[] aseSafeDatas_user=pDogObject.getUserDogList();

	            if(null!=aseSafeDatas_user&&0!=aseSafeDatas_user.length){
	            	for(int i =0 ;i<aseSafeDatas_user.length ;++i)
	            	{
	            		Log.i("dogList", "aseSafeDatas_user[i].stPH.usType="+aseSafeDatas_user[i].stPH.usType);

	            		// User records: type 0 is a camera whose longitude and latitude are
	            		// converted to screen coordinates. Type 3 picks a speed icon from usSpeed
	            		// in steps of 10, from 20 giving B4 up to 120 giving B14; for example, 60
	            		// gives B8. Other speeds and types show nothing.
	            		switch(aseSafeDatas_user[i].stPH.usType){
	            		case 0:
	            			cameraIcon.setVisibility(View.VISIBLE);
	            			
	        		    	ScrCoordinate scr = new ScrCoordinate(new GaoCoordinate(
	        		    			aseSafeDatas_user[i].stPH.lLon, 
	        		    			aseSafeDatas_user[i].stPH.lLat));
	            			mMapOpera.addCameraLocation(
	            					scr.getCoordinateX(),
	            					scr.getCoordinateY());
	            			break;

	            		case 3:
	            			switch (aseSafeDatas_user[i].stPH.usSpeed)
	            			{
	            			case 20:
	            				Bitmap img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B4.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 30:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B5.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 40:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B6.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 50:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B7.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 60:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B8.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 70:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B9.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 80:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B10.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 90:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B11.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            				
	            			case 100:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B12.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 110:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B13.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			case 120:
	            				img=Tool.loadImage(App.NAVIDATA +App.ImageOnSDCard+ "SafeIcon/SAFEICON_B14.png");
	            				speedIcon.setImageBitmap(img);
	            				speedIcon.setVisibility(View.VISIBLE);
	            				break;
	            			}           			
	            			break;
	            		}
	            	}
	            }

	            // Plays the voice of the map record marked soundable and then that of a soundable
	            // user record, each only when present.
	            ASESAFEDATA  pSafeBase=pDogObject.getSoundableDog();
	            if(null != pSafeBase && null != pSafeBase.szSound){
	            	mMapOpera.playTTS(pSafeBase.szSound.buffer, false);
	            }
	            byte[] buf=pDogObject.getUserSoundableDog(new ASEUSERPOI());
	            if (null != buf)
	            {
	            	mMapOpera.playTTS(buf, false);
	            }
            }
        
            // Route voice text plays only on redraw updates, passed false as the second argument
            // like the safety voices.
            if (naviInfo.mNaviSoundText != null) {
                mMapOpera.playTTS(naviInfo.mNaviSoundText, false);
            }
            if(naviInfo.mGuidePost != null)
            {
            	// The highway guide is shown and updated only when the map is not zoomed out or
            	// the screen is in portrait. Otherwise, or with no guide post, it is hidden.
            	if(!mMapOpera.gethasZoomOut() || mMapOpera.getIsPort()){
            		int iV=highWayGuide.getVisibility(); 
	            	if(iV==View.INVISIBLE)
	            		highWayGuide.setVisibility(View.VISIBLE);
	            	if(highWayGuide.isHide())
	            		highWayGuide.show();
	            	highWayGuide.onGuidePostUpdate(naviInfo.mGuidePost, naviInfo.mGuidePost.length);
            	}
            	else{
            		if(!highWayGuide.isHide())
            			highWayGuide.hide();
            	}

            }
            else{
            	if(!highWayGuide.isHide())
            		highWayGuide.hide();
            }
            mMapView.repaint(true);

        }
    }

    @Override
    protected Dialog onCreateDialog(int dlgID) {
        // Builds each managed dialog the first time its id is shown; the platform reuses it
        // afterwards and calls onPrepareDialog before each showing. The current-point dialogs take
        // their item lists at creation, so their items stay fixed from then on.
        switch (dlgID) {
        case CALROUTE_DLG:
            dlgCalRoute = new Dialog(this);
            dlgCalRoute.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgCalRoute.setContentView(R.layout.progress_dlg);
            TextView message=(TextView)dlgCalRoute.findViewById(R.id.message);
            message.setText(R.string.dialog_message_planingroute);
            // Not cancelable, so it closes only through dismissDialog, as onMyRoutePlanCompleted
            // does.
            dlgCalRoute.setCancelable(false);
            return dlgCalRoute;
        case OFFSETRECALROUTE_DLG:
            return dlgOffsetRecalRoute;
        case SIMULATEEND_DLG:
            // The navigate button recenters on the car, hides the car-back button and starts
            // navigation. The neutral button deletes the route. The dialog is not cancelable, so
            // one of the two must be chosen.
            dlgSimuEnd = new AlertDialog.Builder(this).setCancelable(false)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle(
                            R.string.dialog_title_choose).setPositiveButton(
                            Tool.getString(this, R.string.dialog_button_navigator),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    try {
                                        dismissDialog(SIMULATEEND_DLG);
                                    } catch (Exception e) {
                                    }
                                    mMapOpera.goCar();
                                    btnCarBack.hide();
                                    mMapOpera.startNavi();
                                }
                            }).setNeutralButton(
                            Tool.getString(this, R.string.dialog_button_deleteroute),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    try {
                                        dismissDialog(SIMULATEEND_DLG);
                                    } catch (Exception e) {
                                    }
                                    mMapOpera.deleteRoute();
                                }
                            }).create();
            return dlgSimuEnd;
        case IFSYSTEMGPSOFF_DLG:
            // Both GPS dialogs send yes to the system location settings through
            // invokeSystemGpsSetting; no only closes.
            dlgIfSysGpsOff = new AlertDialog.Builder(this).setMessage(
                    R.string.dialog_message_gpsoffisturnon).setPositiveButton(
                    R.string.alert_dialog_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            invokeSystemGpsSetting();
                        }
                    }).setNeutralButton(R.string.alert_dialog_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            return dlgIfSysGpsOff;
        case NETLOCATIONOFF_DLG:
            dlgIfNetLocationOff = new AlertDialog.Builder(this).setMessage(
                    R.string.dialog_message_gpsoffisturnon).setPositiveButton(
                    R.string.alert_dialog_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            invokeSystemGpsSetting();
                        }
                    }).setNeutralButton(R.string.alert_dialog_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            return dlgIfNetLocationOff;
        case NONLOCTIONENDPOINT_DLG:
            // OK dismisses and then calls confirmSetDest; cancel only dismisses.
            dlgGpsNotOpen = new AlertDialog.Builder(this).setTitle(
                    R.string.alert_dialog_title).setMessage(
                    R.string.dialog_message_gpsofisplanroute).setPositiveButton(
                    R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dismissDialog(NONLOCTIONENDPOINT_DLG);
                            } catch (Exception e) {
                            }
                            mMapOpera.confirmSetDest();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dismissDialog(NONLOCTIONENDPOINT_DLG);
                            } catch (Exception e) {
                            }
                        }
                    }).create();
            return dlgGpsNotOpen;
        case EXITAPP_DLG:
            // Yes dismisses and then runs the one-time doAppExit teardown.
            dlgExitApp = new AlertDialog.Builder(this).setIcon(
                    R.drawable.alert_dialog_icon).setTitle(
                    R.string.dialog_exit_title).setMessage(
                    R.string.dialog_exit_msg).setPositiveButton(
                    R.string.alert_dialog_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            try {
                                dismissDialog(EXITAPP_DLG);
                            } catch (IllegalArgumentException e) {
                            }
                            doAppExit();
                        }
                    }).setNegativeButton(R.string.alert_dialog_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            /* User clicked Cancel */
                            try {
                                dismissDialog(EXITAPP_DLG);
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    }).create();
            return dlgExitApp;
        case CURRENTPOINT_NOROUTENOMOVE_DLG:
            // Not moved and no route: only the save, contact, home, SMS, picture and feedback
            // actions, with no start, via or destination item.
            curpointItems_NoRouteNoMove = new ArrayList<GDMenuItem>();
            GDMenuItem item = getCurPointMenuItem(R.string.list_stowfavorite);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowdsp);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowcontact);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);
            item = getCurPointMenuItem(R.string.list_sethome);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);
            item = getCurPointMenuItem(R.string.list_sendSMS);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);
            item = getCurPointMenuItem(R.string.list_sendPIC);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);
            item = getCurPointMenuItem(R.string.list_datafeedback);
            if (item != null)
                curpointItems_NoRouteNoMove.add(item);

            ListView view_list1 = new ListView(this);
            view_list1.setBackgroundColor(Color.WHITE);
            view_list1.setCacheColorHint(0);
            GDListAdapter adp1 = new GDListAdapter(this,
                    curpointItems_NoRouteNoMove, 2);
            view_list1.setAdapter(adp1);
            view_list1
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView,
                                View view, int position, long id) {
                            GDMenuItem item = curpointItems_NoRouteNoMove
                                    .get(position);
                            item.onItemClick();
                            try {
                                dismissDialog(CURRENTPOINT_NOROUTENOMOVE_DLG);
                            } catch (Exception e) {
                            }
                        }
                    });
            // The title starts as the road name at creation; onPrepareDialog refreshes it on later
            // showings.
            dlgCurPoint_NoRouteNoMove = new AlertDialog.Builder(this).create();
            dlgCurPoint_NoRouteNoMove
                    .setTitle(mMapOpera.getCurrentRoadName());
            dlgCurPoint_NoRouteNoMove.setView(view_list1, 0, 0, 0, 0);
            return dlgCurPoint_NoRouteNoMove;
        case CURRENTPOINT_NOROUTEMOVE_DLG:
            // Moved without a route adds "to here" and "from here" ahead of the shared items.
            curpointItems_NoRouteMove = new ArrayList<GDMenuItem>();
            item = getCurPointMenuItem(R.string.list_tohere);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_fromhere);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowfavorite);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowdsp);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowcontact);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_sethome);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_sendSMS);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_sendPIC);
            if (item != null)
                curpointItems_NoRouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_datafeedback);
            if (item != null)
                curpointItems_NoRouteMove.add(item);

            ListView view_list2 = new ListView(this);
            view_list2.setBackgroundColor(Color.WHITE);
            view_list2.setCacheColorHint(0);
            GDListAdapter adp2 = new GDListAdapter(this, curpointItems_NoRouteMove,
                    2);
            view_list2.setAdapter(adp2);
            view_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    GDMenuItem item = curpointItems_NoRouteMove.get(position);
                    item.onItemClick();
                    try {
                        dismissDialog(CURRENTPOINT_NOROUTEMOVE_DLG);
                    } catch (Exception e) {
                    }
                }
            });
            dlgCurPoint_NoRouteMove = new AlertDialog.Builder(this).create();
            dlgCurPoint_NoRouteMove
                    .setTitle(mMapOpera.getCurrentRoadName());
            dlgCurPoint_NoRouteMove.setView(view_list2, 0, 0, 0, 0);
            return dlgCurPoint_NoRouteMove;
        case CURRENTPOINT_ROUTEMOVE_DLG:
            // Moved with a route also adds "pass here" between destination and start.
            curpointItems_RouteMove = new ArrayList<GDMenuItem>();
            item = getCurPointMenuItem(R.string.list_tohere);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_passhere);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_fromhere);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowfavorite);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowdsp);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_stowcontact);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_sethome);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_sendSMS);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_sendPIC);
            if (item != null)
                curpointItems_RouteMove.add(item);
            item = getCurPointMenuItem(R.string.list_datafeedback);
            if (item != null)
                curpointItems_RouteMove.add(item);

            ListView view_list3 = new ListView(this);
            view_list3.setBackgroundColor(Color.WHITE);
            view_list3.setCacheColorHint(0);
            GDListAdapter adp3 = new GDListAdapter(this, curpointItems_RouteMove,
                    2);
            view_list3.setAdapter(adp3);
            view_list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    GDMenuItem item = curpointItems_RouteMove.get(position);
                    item.onItemClick();
                    try {
                        dismissDialog(CURRENTPOINT_ROUTEMOVE_DLG);
                    } catch (Exception e) {
                    }
                }
            });
            dlgCurPoint_RouteMove = new AlertDialog.Builder(this).create();
            dlgCurPoint_RouteMove.setTitle(mMapOpera.getCurrentRoadName());
            dlgCurPoint_RouteMove.setView(view_list3, 0, 0, 0, 0);
            return dlgCurPoint_RouteMove;
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case CURRENTPOINT_NOROUTENOMOVE_DLG:
            ((AlertDialog) dialog).setTitle(mMapOpera.getCurrentRoadName());
            break;
        case CURRENTPOINT_NOROUTEMOVE_DLG:
            ((AlertDialog) dialog).setTitle(mMapOpera.getCurrentRoadName());
            break;
        case CURRENTPOINT_ROUTEMOVE_DLG:
            ((AlertDialog) dialog).setTitle(mMapOpera.getCurrentRoadName());
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order values come from a counter, so the location item, present only with
        // Yaho.config[23], shifts the main-menu item by one without leaving a gap.
        int i = 0;
        menu.add(0, MENU_SEARCHPOI, i++,
                Tool.getString(this, R.string.menu_searchpoi)).setIcon(
                R.drawable.menu_icon_search);
        menu.add(0, MENU_ROUTESMANAGE, i++,
                Tool.getString(this, R.string.menu_manageroute)).setIcon(
                R.drawable.menu_icon_route);
        menu.add(0, MENU_REALTRAFFIC, i++,
                Tool.getString(this, R.string.menu_realtraffic_on)).setIcon(
                R.drawable.menu_icon_traffic);
        if(Yaho.config[23])
        {
	        menu.add(0, MENU_MYLOCATION, i++,
	                Tool.getString(this, R.string.menu_mylocation)).setIcon(
	                R.drawable.menu_icon_myposition);
        }
        menu.add(0, MENU_MAINMENU, i++,
                Tool.getString(this, R.string.menu_mainmenu)).setIcon(
                R.drawable.menu_icon_more);
        return true;
    }

    /**
     * Menu item ids; they only need to be distinct within this menu.
     */
    private final int MENU_ROUTESMANAGE = 0;
    private final int MENU_SEARCHPOI = 1;
    private final int MENU_MAINMENU = 2;
    private final int MENU_REALTRAFFIC = 3;
    private final int MENU_MYLOCATION = 4;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        {
            MenuItem menuItem = menu.findItem(MENU_SEARCHPOI);
            // Search is disabled while a point is shown on the map.
            menuItem.setEnabled(!mMapOpera.getIsShowMap());
        }
        {
            MenuItem menuItem = menu.findItem(MENU_REALTRAFFIC);
            // The traffic item's title names the action a tap takes: the off title while traffic
            // is on, the on title while it is off.
            if (mMapOpera.getRTstatus()) {// 勾选
                menuItem.setTitle(Tool.getString(this,
                        R.string.menu_realtraffic_off));
            } else {// 不勾选
                menuItem.setTitle(Tool.getString(this,
                        R.string.menu_realtraffic_on));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;
        // Items that are not handled here return false so the framework can process them.
        switch (item.getItemId()) {
        case MENU_ROUTESMANAGE: {
            Intent intent = new Intent(this, RoutesManage.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasRoute", mMapOpera.hasRoute());
            bundle.putBoolean("isMock", mMapOpera.getIsMock());
            bundle.putSerializable("pathInfo", sPathInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        }
        case MENU_SEARCHPOI: {
            mMapOpera.setAdmincodeForSearch();
            Intent intent = new Intent(this, SearchPoi.class);
            // The static ItemPosition is reset to 0 before each launch.
            SearchPoi.ItemPosition = 0;
            startActivity(intent);
            break;
        }
        case MENU_MAINMENU: {
            Intent intent = new Intent(this, MainMenu.class);
            MainMenu.ItemPosition = 0;
            startActivity(intent);
            break;
        }
        case MENU_REALTRAFFIC:
            // Toggles real-time traffic from MapOpera's current state, matching the title set in
            // onPrepareOptionsMenu.
            if (mMapOpera.getRTstatus())
                mMapOpera.closeRealTraffic();
            else
                mMapOpera.openRealTraffic();
            break;
        case MENU_MYLOCATION:
        	
            // Without any connected network only a toast is shown. Otherwise the 20-second timeout
            // starts if not already running and cell positioning begins; a refusal shows a toast
            // at once, and a result arrives through onMyLocationUpdate type 1.
            App.getApp().showToast(Tool.getString(this, R.string.toast_yourpositioning));
            
            if (!isNetworkAvailable()) {// 如果无网络连接，提示用户
                App
                        .getApp()
                        .showToast(Tool.getString(this, R.string.toast_networkunavailable));
            } else {
                
                if(locateTimer.getStatus()!=1)
                	locateTimer.start(20*1000);
                if(!mMapOpera.startCellIdLocation() ){
            		App.getApp().showToast(Tool.getString(this, R.string.toast_cannotposition));
            	}
            }
            	
            break;
        default:
            bReturn = false;
            break;
        }
        return bReturn;
    }

    protected final int getSystemGpsStatus() {
        // Returns 1 when the secure setting's allowed-provider list contains "gps", otherwise 0.
        // For example, "network,gps" gives 1.
        String allowedProviders = android.provider.Settings.Secure
                .getString(getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (allowedProviders != null && allowedProviders.indexOf("gps") != -1)
            return 1;
        else
            return 0;
    }

    protected final boolean invokeSystemGpsSetting() {
        // Opens the system location settings. If no activity handles that intent, it shows a toast
        // and returns false.
        try {
            startActivity(new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return true;
        } catch (ActivityNotFoundException e) {
            App.getApp().showToast(R.string.toast_cannot_gpssetting);
            return false;
        }
    }

    public void doCarBackClicked() {
        // State 0 recenters on the car. State 1 goes back to the screen that asked for a map point
        // or cross and sets the pending-return flag that onResume checks. isBackBtnClicked stops
        // repeats until onResume clears it.
        if (btnCarBack.getState() == 0) {
            mMapOpera.goCar();
        } else if (btnCarBack.getState() == 1
                && !isBackBtnClicked) {
            if (mMapOpera.getIsShowMap()) {
                shouldDoShowMapBack = true;
                mMapOpera.showMapBack();
                // When showMap recorded a caller class name, that class is started by name; a name
                // that cannot be loaded only prints a stack trace.
                if (showMapActivityName != "") {
                    try {
                        Intent intent = new Intent(this, Class
                                .forName(showMapActivityName));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mMapOpera.getIsShowCross()) {
                shouldDoShowCrossBack = true;
                mMapOpera.showCrossBack();
                // RoutesInfo receives the same route extras as RoutesManage.
                Intent intent = new Intent(this, RoutesInfo.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasRoute", mMapOpera.hasRoute());
                bundle.putBoolean("isMock", mMapOpera.getIsMock());
                bundle.putSerializable("pathInfo", sPathInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            isBackBtnClicked = true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves a moved map, a shown point or a cross through doCarBackClicked;
            // only from the plain car view does it ask to exit.
            if (mMapOpera.getIsMoved() || mMapOpera.getIsShowMap() || mMapOpera.getIsShowCross()) {
                doCarBackClicked();
            } else {
                showDialog(EXITAPP_DLG);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key does nothing while a cross is shown. Both keys report themselves as
            // handled.
            if (!mMapOpera.getIsShowCross())// 展示路口放大图时屏蔽菜单键
                super.openOptionsMenu();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void doAppExit() {
        // Saves destinations, then tears down MapOpera, the status manager, the search result and
        // the traffic, HTTP and SMS services before finishing. appExitedDone makes any later call
        // do nothing.
        if (!appExitedDone) {
            appExitedDone = true;
            mMapOpera.saveDestinations();
            mMapOpera.destroy();
            MapStatusManage.getManage().destroy();
            if (null != PoiSearchResult.getIntentance())
                PoiSearchResult.getIntentance().destroy();
            if (null != HTTPService.getService())
                HTTPService.getService().freeService();
            if (null != PositionSmsManager.getService())
                PositionSmsManager.getService().freeService();
            Global.isPhoneCalling = false;
            finish();
        }
    }

    public String getMyTaskTopActivity() {
        // Scans up to 10 running tasks and returns the top activity class of the first task whose
        // package matches this app. Returns an empty string when none matches.
        ActivityManager am = (ActivityManager) this
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
        String cname = null;
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            if (taskInfo.topActivity.getPackageName().equalsIgnoreCase(
                    "com.autonavi.xmgd.navigator.phone.moto.xt910")) {
                cname = taskInfo.topActivity.getClassName();
                break;
            }
        }
        if (null == cname)
            return "";
        return cname;
    }

    public boolean isNetworkAvailable() 
    {
	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    if (connManager != null) {
	    	 NetworkInfo[] nets = connManager.getAllNetworkInfo();
	    	 if (nets != null) {
	    		 for (int j=0; j<nets.length; ++j) {
	    			 if (nets[j].getState() == NetworkInfo.State.CONNECTED) {
	    				 return true;
	    			}	  			
	    		}	 		  
	    	}	    	
	    }
	    return false;
    }
    private void doLocateTimer(){
    	// Runs when the 20-second timeout fires before a type-1 location arrives: it reports that
    	// positioning failed and stops the timer.
    	App.getApp().showToast(Tool.getString(this, R.string.toast_cannotposition));
    	locateTimer.stop();
    }
    //==============================第三方==================================//
    // 处理外部传入的 SHOWMAP/NAVI 请求
    private void doRequest(Uri data){
    	// The scheme-specific part must hold longitude then latitude in degrees, separated by a
    	// comma. Each value is scaled by 1,000,000 to an integer, so 116.5 gives about
    	// 116500000, then mapped to the nearest POI and stored in PoiSearchResult. Number-format
    	// errors and all other exceptions show the same toast.
    	try{	
    		if(null != data)
    		{ 		
    			PoiApply poiApply = new PoiApply();	
    			ArrayList<String> lists=null;
    			if(data.getScheme().equalsIgnoreCase("SHOWMAP"))
    			{
    				lists=parseData(data.getSchemeSpecificPart());
    				if(null==lists||null==lists.get(0)||lists.get(0).equals("")||
    				   null==lists.get(1)||lists.get(1).equals(""))
    					return;
    							
    				// The float parse and cast to int keep about seven significant digits, so the
    				// integer coordinate can differ slightly from the text.
    				float flon=Float.parseFloat(lists.get(0));
    				float flat=Float.parseFloat(lists.get(1));
    				
    				int nlon=(int)(flon*1000000);
    				int nlat=(int)(flat*1000000);
    				
    				Log.i("Nothing", "lon="+nlon+" lat="+nlat);
    					
    				POI poi = poiApply.getPoiFromCoord(nlon,nlat);
    				if(null!=poi){
    					Log.i("Nothing", "poi  lon="+poi.lLon+" lat="+poi.lLat);
    				}
    				PoiSearchResult.getIntentance().setPoi(poi);
    				Intent newIntent = new Intent();  
    				newIntent.setAction("com.autonavi.xmgd.action.setStart");
    				// Passes a flagless Intent straight to onNewIntent, which handles it as
    				// setStart and so also closes an open simulation-end dialog.
    				onNewIntent(newIntent);
    						
    			}
    			else if(data.getScheme().equalsIgnoreCase("NAVI"))
    			{
    				lists=parseData(data.getSchemeSpecificPart());
    				if(null==lists||null==lists.get(0)||lists.get(0).equals("")||
    					null==lists.get(1)||lists.get(1).equals(""))
    						return;
    				float flon=Float.parseFloat(lists.get(0));
    				float flat=Float.parseFloat(lists.get(1));
    							   				   				    				
    				int nlon=(int)(flon*1000000);
    				int nlat=(int)(flat*1000000);

    				POI poi = poiApply.getPoiFromCoord(nlon,nlat);
    				PoiSearchResult.getIntentance().setPoi(poi);
    				Intent newIntent = new Intent();  
    				newIntent.setAction("com.autonavi.xmgd.action.setDest");
    							   				    
    				// NAVI goes through the same path but as setDest, so the point becomes the
    				// destination.
    				onNewIntent(newIntent);
    			}
    				
        	}
    			
        }
        catch (NumberFormatException e)
        {
        	App.getApp().showToast("请正确传入参数！");
        }
        catch(Exception e)
        {
        	App.getApp().showToast("请正确传入参数！");
        }
    	    	  					
    }
    private ArrayList<String> parseData(final String s) {  
    	// Splits on commas; a trailing comma is optional, so "116.5,39.9," and "116.5,39.9" both
    	// give [116.5, 39.9]. Null input returns null, and an empty segment is kept as "".
    	if(null==s){
    		return null;
    	}
    	ArrayList<String> array = new ArrayList<String>();
		
    	int start=0;
    	int end=0;
    	int len=s.length();
    	for(end=0;end<len;end++){
    		if(s.charAt(end)==','){
    			array.add(s.substring(start,end));
    			start=end+1;
    		}    		
    	}
    	if(start<len){
    		array.add(s.substring(start));
    	}
    	return array;
    }    
 
    //==============================第三方==================================//
}
