/*
 * Keeps one shared map view that owns the map layers and paints them onto an offscreen bitmap. It
 * also keeps MapEngine parameters (window size, view mode, angle, elevation, font size, POI
 * settings) in step with its own geometry and with application events. The usual order is
 * getObject, create to register the listeners, setSize to allocate the bitmaps, then readBaseData
 * and drawBaseMap once per frame. Moving and locating calls go straight to the engine and announce
 * the result through MapCenterChangedNotifier. The engine result structs are fields, so these
 * calls share scratch state.
 */
package com.autonavi.xmgd.middleware.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.WholeViewNotifier;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.dog50.DogEngine50;
import com.meltadex.mek.ADMININFOEX;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MAPINFO;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.tts.TtsService;

import java.util.ArrayList;

/**
 * Single map surface: RectObject supplies size, padding and position, and IEventListener lets it
 * receive day/night, route, setting, navigation and whole-view events.
 */
public final class MapObject extends RectObject implements Notifier.IEventListener
{
	/**
	 * Built lazily by getObject and cleared by destroy, so the next getObject after destroy builds
	 * a new MapObject.
	 */
	private static MapObject instance = null;
	
	/**
	 * Set only by DayNightNotifier events (true when the value is 0); it stays false until the
	 * first such event.
	 */
	private boolean daytime;
	/**
	 * Follows WholeViewNotifier values 1 and 0; moveTo(int, int) reads it to pick the overlay used
	 * when it works out the car's screen position.
	 */
	private boolean wholeViewActive;
	/**
	 * mapInfo, carInfo and adminInfo are filled in place by engine calls and reused, so every
	 * method that queries the engine overwrites them.
	 */
	private MAPINFO mapInfo = new MAPINFO();
	private CARINFO carInfo = new CARINFO();
	/**
	 * Output slot for computeCarScreenPos in moveTo(int, int); it is read into locals right after
	 * the call.
	 */
	private ScrCoordinate scrCenter = new ScrCoordinate(0, 0);
	private GaoCoordinate mapCenterCoord = new GaoCoordinate(0, 0);
	private ADMININFOEX adminInfo = new ADMININFOEX();
	/**
	 * Passed to MEK_GetCurRoadName together with its own length (200).
	 */
	private byte[] roadNameBuffer = new byte[200];
	
	private PathObject mPathObject = new PathObject();//路径显示对象
	private MockNavigate mockNavigate;
	private RealNavigate realNavigate;
	private AreaObjectLayer background;
	private LineObjectLayer roadNet;								// 道路网络
	private PointObjectLayer label;
	private RealTrafficObject realTraffic;
	private StreetAreaObject streetArea;
	private StreetLineObject streetLine;
	private StreetPoiObject streetPoi;
	private CarObject car;
	private ScaleObject scale;				// 标尺
	private SkyObject sky;
	private MoveIndicatorObject moveIndicator;
	private GpsTracker gpsTracker;
	private PoiLayerObject poiLayer;									// POI 图层

	/**
	 * Recreated by createSelfGraphics on each accepted size change; while it is null, drawBaseMap
	 * returns null.
	 */
	private Bitmap mapPaper;					// the paper which all map data is drawn on.
	private Canvas mapPaperCanvas;							// the canvas which draw data.
	/**
	 * A strip as wide as the view and a quarter as tall (mHeight >> 2, e.g. 480 gives 120).
	 */
	private Bitmap bottomBitmap;
	private Canvas bottomCanvas;
	
	/**
	 * The scale and sky objects take the view mode the engine reports at construction time, and
	 * elevation is forced to 6 every time a new instance is built.
	 */
	private MapObject()
	{
		mPathObject.setOperationWhenLocateTo(1);
		mockNavigate = new MockNavigate();
		realNavigate = new RealNavigate();
		background = new AreaObjectLayer();
		roadNet = new LineObjectLayer();
		label = new PointObjectLayer();
		realTraffic = new RealTrafficObject();
		streetArea = new StreetAreaObject();
		streetLine = new StreetLineObject();
		streetPoi = new StreetPoiObject();
		car = new CarObject().registerListeners();
		scale = new ScaleObject().create( getViewMode() );
		sky = new SkyObject().create( getViewMode() );
		moveIndicator = new MoveIndicatorObject().register();
		gpsTracker = new GpsTracker().create();
		poiLayer = new PoiLayerObject();
		
		setElevation( 6 );
	}
	
	/**
	 * Only creation is synchronized; listeners are not registered until create(Context) is called
	 * on the result.
	 */
	public synchronized static MapObject getObject()
	{
		if( instance == null )
		{
			instance = new MapObject();
		}
		return instance;
	}
	
	/**
	 * Returns this so it can be chained after getObject(); destroy removes the same five
	 * registrations.
	 */
	public MapObject create(Context context)
	{
		DayNightNotifier.getNotifier().addListener(this);
		RouteNotifier.getNotifier().addListener(this);
		SettingChangedNotifier.getNotifier().addListener(this);
		NavigateNotifier.getNotifier().addListener(this);
		WholeViewNotifier.getNotifier().addListener(this);
		
		return this;
	}
	
	/**
	 * Unregisters first so no event reaches the child objects while they are torn down; clearing
	 * instance last lets getObject rebuild from scratch.
	 */
	public void destroy()
	{
		DayNightNotifier.getNotifier().removeListener(this);
		RouteNotifier.getNotifier().removeListener(this);
		SettingChangedNotifier.getNotifier().removeListener(this);
		NavigateNotifier.getNotifier().removeListener(this);
		WholeViewNotifier.getNotifier().removeListener(this);
		
		mockNavigate.destroy();
		realNavigate.destroy();
		
		car.destroy();
		scale.destroy();
		mPathObject.destroy();
		sky.destroy();
		moveIndicator.destroy();
		gpsTracker.destroy();
		
		instance = null;
	}
	
	/**
	 * Runs after the base class has stored the new mWidth/mHeight. An OutOfMemoryError is only
	 * logged, which leaves the fields as they were at the point of failure.
	 */
	private void  createSelfGraphics() 
	{
		try
		{
		    if (mapPaper != null && mapPaper.isRecycled() == false) {
		    	Log.i("recycle", "mMapPaper recycled.");
		    	mapPaperCanvas = null;
		    	mapPaper.recycle();
		    }
		    // Covers the full size including padding; drawing is later clipped to the padded
		    // rectangle.
		    mapPaper = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		    mapPaperCanvas = new Canvas( mapPaper );
		    
		    if( bottomBitmap != null )
            {
		    	bottomCanvas = null;
            	bottomBitmap.recycle();
            }
		    
		    bottomBitmap = Bitmap.createBitmap(mWidth, mHeight >> 2, Bitmap.Config.ARGB_8888);
		    bottomCanvas = new Canvas(bottomBitmap);
		}
		catch( OutOfMemoryError err )
		{
			Log.i("error", "MapObject.createSelfGraphics OutOfMemory.");
		}
	}
	
	/**
	 * Returns null until the first successful setSize.
	 */
	public Canvas getMapCanvas()
	{
		return mapPaperCanvas;
	}
	
	/**
	 * Car offsets come from this object's geometry, so call this after the size is set.
	 */
	public void initOthers()//各种初始化
	{
		car.initOffsets( this );
	}
	
	/**
	 * An orientation change takes priority: if the locale changes in the same call, the language
	 * is not updated.
	 */
	public void onConfigurationChanged(Configuration oldConfig, Configuration newConfig)
	{
		if( newConfig.orientation != oldConfig.orientation )
		{
			int[] sizes = App.getApp().getScreenSize();
			setSize( sizes[0], sizes[1] );
		}
		else
		{
			if( false == newConfig.locale.equals( oldConfig.locale ) )
			{
				int lan = App.getApp().getSystemLanguage();
				MapEngine.MEK_SetParam( Const.GD_LANGUAGE, lan );
				// The ASE system parameter is 1 only when the language value is 1; any other
				// language gives 0.
				DogEngine50.ASE_SetSystemParam( lan == 1 ? 1 : 0 );
				TtsService.getService().setLanguage( lan );
			}
		}
	}
	
	@Override
	public boolean setSize( int width, int height )
	{
		return setSize( width, height, mPaddingX, mPaddingY );
	}
	
	@Override
	public boolean setSize( int width, int height, int xPadding, int yPadding )
	{
		// Only when the base class accepts the size are the bitmaps rebuilt, the engine window
		// resized and listeners told the view changed.
		if( super.setSize( width, height, xPadding, yPadding ) )
		{
			createSelfGraphics();
			// Packs the inner size with width in the low 16 bits and height in the high 16; e.g.
			// 800x480 with padding 10,20 gives 780x440, i.e. 0x01B8030C. Sizes above 65535 lose
			// bits.
			int winSize = (width-mPaddingX-mPaddingX)&0x0000FFFF|((height-mPaddingY-mPaddingY)<<16)&0xFFFF0000;	// make sure that width is low $0000FFFF.
			MapEngine.MEK_SetParam( Const.GD_MAPWIN_SIZE, winSize );
			MapViewChangedNotifier.getNotifier().trigger( this );
			return true;
		}
		return false;
	}
	
	@Override
	public void setPadding( int xPadding, int yPadding )
	{
		super.setPadding( xPadding, yPadding );
	
		int winSize = (mWidth-mPaddingX-mPaddingX)&0x0000FFFF|((mHeight-mPaddingY-mPaddingY)<<16)&0xFFFF0000;	// make sure that width is low $0000FFFF.
		MapEngine.MEK_SetParam( Const.GD_MAPWIN_SIZE, winSize );
	}
	
	@Override
	public boolean setPosition( int x, int y )
	{
		// Position does not change the engine window, so only listeners are told.
		if( super.setPosition( x, y ) )
		{
			MapViewChangedNotifier.getNotifier().trigger( this );
			return true;
		}
		return false;
	}
	
	/**
	 * Pulls current engine data into each drawn layer and always returns true; call it before
	 * drawBaseMap to get a fresh frame. Sky and move-indicator data have their own readers.
	 */
	public boolean readBaseData()
	{
		background.readData();
		roadNet.readData();
		mPathObject.readData();
		
		streetArea.readData();
		streetLine.readData();
		streetPoi.readData();
		
		label.readData();
		realTraffic.readData();
		car.readData();
		
		return true;
	}
	
	/**
	 * Fills the padded rectangle, then paints layers bottom to top, so each later draw covers the
	 * earlier ones. Returns the shared mapPaper itself, which the next call paints over.
	 */
	public Bitmap drawBaseMap( int bkColor )
	{
		if( mapPaper == null )
		{
			return null;
		}
		Canvas canvas = mapPaperCanvas;
		Rect clipRect = getPaddingRect();
		GraphicCanvas.fillRect( canvas, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), bkColor );
		
		background.draw( canvas, clipRect );
		streetArea.draw( canvas, clipRect );
		streetLine.draw( canvas, clipRect );
		
		roadNet.draw( canvas, clipRect );
		streetPoi.draw( canvas, clipRect );
		mPathObject.draw( canvas, clipRect );//绘制路径

		label.draw( canvas, clipRect );
		realTraffic.draw( canvas, clipRect );
		car.draw( canvas, clipRect );
		
		gpsTracker.draw( canvas, clipRect );
		poiLayer.draw( canvas , clipRect);
		
		
		return mapPaper;
		
	}
	
	/**
	 * Renders a standalone image at the given scale level (-1 means 9) with the engine briefly set
	 * to mode 0, a window of width x height and the car at the centre. Only the static layers are
	 * drawn. Because it calls readData on the shared layers, they hold snapshot data until the
	 * next readBaseData.
	 */
	public Bitmap getSnapshot( int level, int width, int height, int bgc )//获得快照
	{	
		int tmpLevel = MapEngine.MEK_GetParam( Const.GD_SCALE_LEVEL );
		if( level == -1 )
		{
			level = 9;
		}
		if( level != tmpLevel )
		{
			MapEngine.MEK_SetParam( Const.GD_SCALE_LEVEL, level );
		}
		
		int mapMode = MapEngine.MEK_GetParam( Const.GD_MAP_MODE );
		if( mapMode != 0 )
		{
			MapEngine.MEK_SetParam( Const.GD_MAP_MODE, 0 );
		}
		
		int mapWinSize = MapEngine.MEK_GetParam( Const.GD_MAPWIN_SIZE );
		// Same packing as the map window; e.g. 320x240 gives 0x00F00140.
		int tmpWinSize = (width&0x0000FFFF)|((height<<16)&0xFFFF0000);	// make sure that width is low $0000FFFF.
		if( tmpWinSize != mapWinSize )
		{
			MapEngine.MEK_SetParam( Const.GD_MAPWIN_SIZE, tmpWinSize );
		}
		
		int mapPos = MapEngine.MEK_GetParam( Const.GD_CAR_POS );
		// The car position is the image centre; 320x240 gives x 160, y 120, packed as 0x007800A0.
		int tmpMapPos = ((width>>1)&0x0000FFFF)|((height>>1)<<16&0xFFFF0000);	// make sure that width is low $0000FFFF.
		if( tmpMapPos != mapPos )
		{
			MapEngine.MEK_SetParam( Const.GD_CAR_POS, tmpMapPos );
		}
		
		// Stays null if allocation fails. The restore steps below run after the catch, so the
		// engine settings are put back even on OutOfMemoryError.
		Bitmap map = null;
		try
		{
			map = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			
			Canvas canvas = new Canvas( map );
			Rect clipRect = new Rect( 0, 0, width, height );
			GraphicCanvas.fillRect( canvas, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), bgc );
			
			background.readData();
			roadNet.readData();
			mPathObject.readData();
			
			streetArea.readData();
			streetLine.readData();
			streetPoi.readData();
			
			label.readData();
			
			background.draw( canvas, clipRect );
			streetArea.draw( canvas, clipRect );
			streetLine.draw( canvas, clipRect );
			
			roadNet.draw( canvas, clipRect );
			streetPoi.draw( canvas, clipRect );
			mPathObject.draw( canvas, clipRect );

			
			label.draw( canvas, clipRect );
		}
		catch( OutOfMemoryError err )
		{
			Log.i("error", "MapObject.getSnapshot OutOfMemory.");
		}
		
		// Each parameter is restored only if it was changed above, using the value saved before
		// the change.
		if( level != tmpLevel )
		{
			MapEngine.MEK_SetParam( Const.GD_SCALE_LEVEL, tmpLevel );
		}
		
		if( mapMode != 0 )
		{
			MapEngine.MEK_SetParam( Const.GD_MAP_MODE, mapMode );
		}
		
		if( tmpWinSize != mapWinSize )
		{
			MapEngine.MEK_SetParam( Const.GD_MAPWIN_SIZE, mapWinSize );
		}
		
		if( tmpMapPos != mapPos )
		{
			MapEngine.MEK_SetParam( Const.GD_CAR_POS, mapPos );
		}
		
		return map;
	}
	
	public void readMoveIndicatorData()
	{
		// Refreshes the indicator line; call it before drawMoveIndicator.
		moveIndicator.updateLine();
	}
	
	public void drawMoveIndicator( Canvas canvas )
	{
		moveIndicator.draw( canvas, getPaddingRect() );
	}
	
	public void readSkyData()
	{
		sky.readData();
	}
	
	public void drawSky( Canvas canvas )
	{
		sky.draw( canvas, getPaddingRect() );
	}
	
	public void readScaleData()
	{
	}
	
	public void drawScale( Canvas canvas )
	{
		scale.draw( canvas, getPaddingRect() );
	}
	
	/**
	 * Zoom calls go to ScaleObject with this map, so the limits are decided there.
	 */
	public boolean zoomIn()
	{
		return scale.zoomIn( this );
	}
	
	public boolean canZoomIn()
	{
		return scale.canZoomIn( this );
	}
	
	public boolean zoomOut()
	{
		return scale.zoomOut( this );
	}
	
	public boolean canZoomOut()
	{
		return scale.canZoomOut( this );
	}
	
	/**
	 * Cycles 0 to 1 to 2 to 0; any other current value goes to 0.
	 */
	public boolean switchNextViewMode()
	{
		int mode = getViewMode();
		if( mode == 0 )
		{
			mode = 1;
		}
		else if( mode == 1 )
		{
			mode = 2;
		}
		else
		{
			mode = 0;
		}
		return setViewMode( mode );
	}
	
	public void setAngle( int angle )
	{
		MapEngine.MEK_SetParam( Const.GD_MAP_ANGLE, angle );
	}
	
	public int getAngle()
	{
		return MapEngine.MEK_GetParam( Const.GD_MAP_ANGLE );
	}
	
	/**
	 * direct 0 adds 8 degrees and any other value subtracts 8. Only the decrease is wrapped, e.g.
	 * 4 becomes -4, then 356.
	 */
	public void rotate( int direct )
	{
		if( direct == 0 )
		{
			int angle = MapEngine.MEK_GetParam( Const.GD_MAP_ANGLE );
			angle += 8;
			
			MapEngine.MEK_SetParam( Const.GD_MAP_ANGLE, angle );
		}
		else
		{
			int angle = MapEngine.MEK_GetParam( Const.GD_MAP_ANGLE )-8;
			if( angle < 0 )
			{
				angle += 360;
			}
			
			MapEngine.MEK_SetParam( Const.GD_MAP_ANGLE, angle );
		}
	}

	/**
	 * Accepts only 0 to 2 and returns true even when the mode is already set, in which case no
	 * event is sent. Other values return false.
	 */
	public boolean setViewMode( int mode )
	{
		if( mode == 2 || mode == 1 || mode == 0 )
		{
			if( mode != getViewMode() )
			{
				// 0: 指北针 2D，1: 车北 2D，2: 车北 3D
				MapEngine.MEK_SetParam( Const.GD_MAP_MODE, mode );
				MapViewChangedNotifier.getNotifier().trigger( this );
			}
			return true;
		}
		return false;
	}
	
	public int getViewMode()
	{
		return MapEngine.MEK_GetParam( Const.GD_MAP_MODE );
	}
	
	/**
	 * Any mode other than 0 or 1 gets the mode 2 label, and its text depends on whether 3D block
	 * data exists.
	 */
	public String getViewModeName()
	{
		String name = "";
		int mode = getViewMode();
		if( mode == 0 )
		{
			name = "指北针";
		}
		else if( mode == 1 )
		{
			name = "车北";
		}
		else
		{
			if( existReal3dData() )
			{
				name = "3D";
			}
			else
			{
				name = "2.5D";
			}
		}
		return name;
	}
	
	/**
	 * True when the engine's GD_MAP_BLOCK parameter is nonzero; the name label and the drag ratio
	 * in moveTo use this.
	 */
	public boolean existReal3dData()
	{
		int nBlock;
		nBlock = MapEngine.MEK_GetParam( Const.GD_MAP_BLOCK );
		if( nBlock == 0 )
		{
			return false;
		}
		return true;
	}
	/**
	 * Returns 0 when MEK_GetAdmincodeEx gives 0 (no data here, as callers test); otherwise it
	 * returns the MEK_GetAdmincode result, which can itself be 0.
	 */
	public int existCityData(int lon, int lat) {
		int ret;
		
		if(MapEngine.MEK_GetAdmincodeEx(lon, lat) == 0) {
			ret = 0;
		} else {
			ret = MapEngine.MEK_GetAdmincode(lon, lat);
			if(ret == 0) {
				ret = 0;
			}
		}
		return ret;
	}
	
	/**
	 * up lowers the elevation by one and down raises it; no bounds are applied here.
	 */
	public void up()
	{
		int svalue = getElevation();
		svalue--;
		setElevation( svalue );
	}
	
	public void down()
	{
		int svalue = getElevation();
		svalue++;
		setElevation( svalue );
	}
	
	public void setElevation( int round )
	{
		MapEngine.MEK_SetParam( Const.GD_MAP_ELEVATION, round );
	}
	
	public int getElevation()
	{
		return MapEngine.MEK_GetParam( Const.GD_MAP_ELEVATION );
	}
	
	public boolean isDay()
	{
		return daytime;
	}
	
	/**
	 * Copies the engine's map centre into the caller's coordinate, passing through the shared
	 * mapInfo.
	 */
	public void getMapCenter( GaoCoordinate coord )
	{
		MapEngine.MEK_GetMapInfo( mapInfo );
		coord.setLongitude( mapInfo.lLon );
		coord.setLatitude( mapInfo.lLat );
	}
	
	public void getCarCenter( GaoCoordinate coord )
	{
		MapEngine.MEK_GetCarInfo( carInfo );
		coord.setLongitude( carInfo.lLon );
		coord.setLatitude( carInfo.lLat );
	}
	
	/**
	 * Uses mapCenterCoord as scratch, then looks up the admin code at the current map centre.
	 */
	public int getMapCenterAdmincode()
	{
		this.getMapCenter(mapCenterCoord);
		return MapEngine.MEK_GetAdmincode( mapCenterCoord.getLongitude(), mapCenterCoord.getLatitude() );
	}
	
	/**
	 * At scale level 8 or above it returns the engine's current road name, or "" if that call
	 * returns 0. Below 8 it joins province, city and town names for the map centre, e.g. at level
	 * 7.
	 */
	public String getCurrentRoadName()
	{
		String name = "";
		int scale_level = MapEngine.MEK_GetParam( Const.GD_SCALE_LEVEL );
		if( scale_level >= 8 )
		{
			int result = MapEngine.MEK_GetCurRoadName( roadNameBuffer, roadNameBuffer.length, -1 );//有路名
			if( result != 0 )
			{
				name = Tool.getString( roadNameBuffer );
			}
		}
		else
		{
			MapEngine.MEK_GetMapInfo( mapInfo );
			int admincode = MapEngine.MEK_GetAdmincode(mapInfo.lLon, mapInfo.lLat);
			int result = MapEngine.MEK_GetAdminInfo( admincode, adminInfo );
			if( result > 0 )
			{
					name = Tool.getString(adminInfo.szProvName)+Tool.getString(adminInfo.szCityName)+Tool.getString(adminInfo.szTownName);
			}
		}
		
		return name;
	}
	
	/**
	 * The screen point becomes a GaoCoordinate before the lookup.
	 */
	public ArrayList getPoi( ScrCoordinate coord )
	{
		return getPoi( new GaoCoordinate( coord ) );
	}
	
	/**
	 * The list always holds exactly one POI, whatever the engine call returns.
	 */
	public ArrayList getPoi( GaoCoordinate coord )
	{
		ArrayList list = new ArrayList();
		POI poi = new POI();
		MapEngine.MEK_GetNearPOI(coord.getLongitude(), coord.getLatitude(), poi);
		list.add( poi );
		return list;
	}
	
	public boolean moveTo( GaoCoordinate coord )
	{
		return moveMapTo( coord, true );
	}
	
	/**
	 * If the map is already centred on coord, nothing is sent to the engine, no event fires and
	 * false is returned. Otherwise trigger sends event value 1.
	 */
	private boolean moveMapTo( GaoCoordinate coord, boolean trigger )
	{
		MapEngine.MEK_GetMapInfo( mapInfo );
		if( mapInfo.lLon != coord.getLongitude() || mapInfo.lLat != coord.getLatitude() )
		{
			MapEngine.MEK_MoveMap( 1, coord.getLongitude(), coord.getLatitude() );
			if( trigger )
			{
				MapCenterChangedNotifier.getNotifier().trigger( 1 );
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Zero offset returns false. Otherwise the zoom overlay is used if shown, else the whole-view
	 * overlay if active, to find the car's screen point. Then the offset is scaled by a ratio: 1,
	 * or 2/3 in mode 2 with/without 3D data. E.g. point (240,400), offset (10,-5), ratio 3 gives
	 * (210,415).
	 */
	public boolean moveTo( int offsetX, int offsetY )
	{
		if( offsetX == 0 && offsetY == 0 )
		{
			return false;
		}
		
		RectObject slantObjects = null;		// firstly get whether exist big object ( zoom object or whole-view object ).
		if( ZoomObject.getObject().isShown() == true )
		{
			slantObjects = ZoomObject.getObject();
		}
		
		if( slantObjects == null )
		{
			if( wholeViewActive )
			{
				slantObjects = WholeViewObject.getObject();
			}
		}
		
		// get car pos in screen, note that the scrCenter should be copied to outside to avoid to be covered.
		car.computeCarScreenPos( this, slantObjects, scrCenter );
		int mapCenterX = scrCenter.getCoordinateX();
		int mapCenterY = scrCenter.getCoordinateY();
		int carmode = MapEngine.MEK_GetParam( Const.GD_MAP_MODE );
		
		int ratio = 1;
		if( 2 == carmode )
		{
			if( existReal3dData() )
			{
				ratio = 2;
			}
			else
			{
				ratio = 3;
			}
		}
		
		int ox = mapCenterX - offsetX*ratio;
		int oy = mapCenterY - offsetY*ratio;
		
		MapEngine.MEK_MoveMap( 0, ox, oy );
		MapCenterChangedNotifier.getNotifier().trigger( 1 );
				
		return true;
	}
	
	public boolean moveBack()
	{
		return moveMapToCar( true );
	}
	
	/**
	 * If the car already sits at the map centre it returns false without moving; otherwise it
	 * recentres on the car and can send event value 0.
	 */
	private boolean moveMapToCar( boolean trigger )
	{
		MapEngine.MEK_GetMapInfo( mapInfo );
		GaoCoordinate coord = new GaoCoordinate( mapInfo.lLon, mapInfo.lLat );
		if( car.isCarAt( coord ) )
		{
			return false;
		}
		
		MapEngine.MEK_MoveMap( 2, 0, 0 );
		if( trigger )
		{
			MapCenterChangedNotifier.getNotifier().trigger( 0 );
		}
		return true;
	}
	
	/**
	 * Moves the map without an event, then places the car. Success sends event value 2. On failure
	 * the map returns to the car without an event and false is returned.
	 */
	public boolean locateTo( GaoCoordinate coord )
	{
		moveMapTo( coord, false );
		if( car.locateTo( coord ) )
		{
			MapCenterChangedNotifier.getNotifier().trigger( 2 );
			return true;
		}
		else
		{
			moveMapToCar( false );
		}
		return false;
	}
	
	/**
	 * Unlike the coordinate version, this does not move the map before placing the car.
	 */
	public boolean locateTo( GPSINFO gpsInfo )
	{
		if( car.locateTo( gpsInfo ) )
		{
			MapCenterChangedNotifier.getNotifier().trigger( 2 );
			return true;
		}
		return false;
	}
	
	/**
	 * These accessors return the map's own child objects, so changes made through them affect the
	 * drawn map.
	 */
	public final PathObject getPathObject()
	{
		return mPathObject;
	}
	
	public final MockNavigate getMockNavigate()
	{
		return mockNavigate;
	}
	
	public final RealNavigate getRealNavigate()
	{
		return realNavigate;
	}

	public final CarObject getCarObject()
	{
		return car;
	}
	
	public final MoveIndicatorObject getMoveIndicatorObject()
	{
		return moveIndicator;
	}
	
	public final SkyObject getSkyObject()
	{
		return sky;
	}
	
	public final GpsTracker getGpsTracker()
	{
		return gpsTracker;
	}
	
	public final RealTrafficObject getRealTrafficObject()
	{
		return realTraffic;
	}
	
	public final PoiLayerObject getPoiLayerObject()
	{
		return poiLayer;
	}
	
	/**
	 * The font-size setting is an index into the navigation-time table; applyFontSize below uses
	 * the normal table instead.
	 */
	private void applyNaviFontSize()
	{
		int fontSize = Setting.getObject().getValue( Setting.SETTING_FONTSIZE );
		int mapFontSize = Resource.getResource().mFontSizeWhenNavi[ fontSize ];
		MapEngine.MEK_SetParam( Const.GD_FONT_SIZE, App.composeMEKFontSize( mapFontSize ) );
	}
	
	private void applyFontSize()
	{
		int fontSize = Setting.getObject().getValue( Setting.SETTING_FONTSIZE );
		int mapFontSize = Resource.getResource().mFontSize[ fontSize ];
		MapEngine.MEK_SetParam( Const.GD_FONT_SIZE, App.composeMEKFontSize( mapFontSize ) );
	}

	//**********************IEventListener*********************//
	
	@Override
	public void onEventOccured( Notifier notify, Object value )
	{
		// Dispatches on notifier type; values of an unexpected type are ignored.
		if( notify instanceof DayNightNotifier )
		{
			if( value instanceof Integer )
			{
				daytime = (((Integer)value).intValue() == 0);
			}
		}
		else if( notify instanceof RouteNotifier )
		{
			if( value instanceof NotifierParam )
			{
				// Route status 1 recentres on the car. Status 0 restores the normal font, but only
				// when auto font zoom is set to 1.
				int status = ( (NotifierParam)value ).mType;
				if( status == 1 )
				{
					moveBack();
				}
				else if( status == 0 )
				{
					if( 1 == Setting.getObject().getValue( Setting.SETTING_AUTOZOOMFONT ) )
					{
						applyFontSize();
					}
				}
			}
		}
		else if( notify instanceof SettingChangedNotifier )
		{
			if( value instanceof int[] )
			{
				int[] vs = (int[])value;
				// vs[0] is the setting id and vs[2] its new value, which is passed straight to the
				// engine.
				if( vs[0] == Setting.SETTING_VIEWMODE )
				{
					setViewMode( vs[2] );
				}
				else if( vs[0] == Setting.SETTING_FONTSIZE || vs[0] == Setting.SETTING_AUTOZOOMFONT )
				{
					int fontSize = Setting.getObject().getValue( Setting.SETTING_FONTSIZE );
					int mapFontSize = Resource.getResource().mFontSize[ fontSize ];
					
					// The navigation font table is used only when auto zoom is on and realNavigate
					// reports status 1; otherwise the normal table from above stays.
					if( 1 == Setting.getObject().getValue( Setting.SETTING_AUTOZOOMFONT ) //自动调节字体大小
						&& realNavigate.getStatus() == 1 )
					{
						mapFontSize = Resource.getResource().mFontSizeWhenNavi[ fontSize ];
					}
					MapEngine.MEK_SetParam( Const.GD_FONT_SIZE, App.composeMEKFontSize( mapFontSize ) );
				}
				else if( vs[0] == Setting.SETTING_MAPDETAIL )
				{
					MapEngine.MEK_SetParam( Const.GD_POI_DENSITY, vs[2] );
				}
				else if( vs[0] == Setting.SETTING_VOICEFREQ )
				{
					MapEngine.MEK_SetParam( Const.GD_SOUND_FREQUENCY, vs[2] );
				}
				else if( vs[0] == Setting.SETTING_PRIORITY )
				{
					MapEngine.MEK_SetParam( Const.GD_POI_PRIORITY, vs[2] );
				}
			}
		}
		else if( notify instanceof NavigateNotifier )
		{
			if( value instanceof NotifierParam )
			{
				// For RealNavigate, types 8 and 0 switch to the navigation font when auto zoom is
				// on, and types 7 and 1 always restore the normal font. Type 3 recentres on the
				// car for MockNavigate, or restores the font for RealNavigate when auto zoom is
				// on.
				int type = ( (NotifierParam)value ).mType;
				if( type == 8 )
				{
					if( ( (NotifierParam)value ).mObject instanceof RealNavigate
							&& 1 == Setting.getObject().getValue( Setting.SETTING_AUTOZOOMFONT ) )
					{
						applyNaviFontSize();
					}
				}
				else if( type == 7 )
				{
					if( ( (NotifierParam)value ).mObject instanceof RealNavigate )
					{
						applyFontSize();
					}
				}
				else if( type == 3 )
				{
					if( ( (NotifierParam)value ).mObject instanceof MockNavigate )
					{
						moveBack();
					}
					
					else if( ( (NotifierParam)value ).mObject instanceof RealNavigate
							&& 1 == Setting.getObject().getValue( Setting.SETTING_AUTOZOOMFONT ) )
					{
						applyFontSize();
					}
				}
				else if( type == 1 )
				{
					if( ( (NotifierParam)value ).mObject instanceof RealNavigate )
					{
						applyFontSize();
					}
				}
				else if( type == 0 )
				{
					if( ( (NotifierParam)value ).mObject instanceof RealNavigate
							&& 1 == Setting.getObject().getValue( Setting.SETTING_AUTOZOOMFONT ) )
					{
						applyNaviFontSize();
					}
				}
			}
		}
		else if( notify instanceof WholeViewNotifier )
		{
			if( value instanceof Integer )
			{
				// Integer values other than 0 and 1 leave the flag unchanged.
				if( ((Integer)value).intValue() == 0 )
				{
					wholeViewActive = false;
				}
				else if( ((Integer)value).intValue() == 1 )
				{
					wholeViewActive = true;
				}
			}
		}
	}
}
