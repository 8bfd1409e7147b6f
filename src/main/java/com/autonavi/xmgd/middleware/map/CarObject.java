/*
 * Places and draws the car marker on the map. Map-view, zoom and whole-view events move the car's
 * screen anchor inside the engine through setPosition, and day/night events pick the drawing
 * style. Route events move the map to a path's start node, and navigation and location events
 * update a status code that is handed to the drawer. draw reads the engine's current car record
 * each frame and passes it to the installed ICarObjectDrawer. Every registerListeners call must be
 * matched by destroy.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.WholeViewNotifier;
import com.autonavi.xmgd.middleware.notifier.ZoomNotifier;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.GPSDRINFO;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.ROADINFO;

public class CarObject implements Notifier.IEventListener {

    public static interface ICarObjectDrawer {

        void draw(final Canvas canvas, final CarDrawInfo info);
    }

    /**
     * Per-frame input for a drawer. CarObject reuses one instance, so a drawer must copy anything
     * it still needs after draw returns.
     */
    public static final class CarDrawInfo {
        public int x;

        public int y;

        public int angle;

        public int status;

        public int viewmode;

        public boolean isDay;

        public Rect rect;
    }

    /**
     * Extra pixel shift as {x, y} for each view mode (row index 0 to 2), applied only while a zoom
     * or whole-view rect is passed. There is one table for portrait maps and one for landscape.
     */
    private int[][] offsetLandscape = new int[3][2];

    private int[][] offsetPortrait = new int[3][2];

    private boolean zoomShown;

    private boolean wholeViewShown;

    /**
     * While status is 2, savedStatus holds the value to put back when the mock navigation ends.
     */
    private int status, savedStatus;

    private boolean isDayTime;

    private ScrCoordinate screenCoordinate = new ScrCoordinate(0, 0);

    private final DefaultCarDrawer defaultDrawer = new DefaultCarDrawer();

    private ICarObjectDrawer drawer = defaultDrawer;

    private CARINFO carInfo = new CARINFO();

    private final CarDrawInfo drawInfo = new CarDrawInfo();

    /**
     * Starts at 3 when the system GPS status flag is 0 and at 0 otherwise, the same values that
     * location codes 0 and 1 set later.
     */
    CarObject() {
        int flag = App.getApp().getSystemGpsStatus();
        status = flag == 0 ? 3 : 0;
    }

    CarObject registerListeners() {
        MapViewChangedNotifier.getNotifier().addListener(this);
        DayNightNotifier.getNotifier().addListener(this);
        RouteNotifier.getNotifier().addListener(this);
        ZoomNotifier.getNotifier().addListener(this);
        NavigateNotifier.getNotifier().addListener(this);
        WholeViewNotifier.getNotifier().addListener(this);
        LocationNotifier.getNotifier().addListener(this);

        return this;
    }

    /**
     * After this call drawer is null, so draw must not run unless installDrawer is called again;
     * installDrawer(null) restores the default drawer.
     */
    void destroy() {
        drawer = null;
        MapViewChangedNotifier.getNotifier().removeListener(this);
        DayNightNotifier.getNotifier().removeListener(this);
        RouteNotifier.getNotifier().removeListener(this);
        ZoomNotifier.getNotifier().removeListener(this);
        NavigateNotifier.getNotifier().removeListener(this);
        WholeViewNotifier.getNotifier().removeListener(this);
        LocationNotifier.getNotifier().removeListener(this);
        return;
    }

    /**
     * Every offset is based on the longer side, so the values don't depend on orientation.
     * Example: an 800x480 map gives 800, so landscape rows shift x by 200, portrait row 0 shifts y
     * by 200, and rows 1 and 2 shift y by 100.
     */
    void initOffsets(MapObject map) {
        int width = map.getWidth();
        int height = map.getHeight();
        if (width <= height) {
            width = height;
        }

        offsetLandscape[0][0] = width >> 2;
        offsetLandscape[0][1] = 0;

        offsetLandscape[1][0] = width >> 2;
        offsetLandscape[1][1] = 0;

        offsetLandscape[2][0] = width >> 2;
        offsetLandscape[2][1] = 0;

        offsetPortrait[0][0] = 0;
        offsetPortrait[0][1] = width >> 2;

        offsetPortrait[1][0] = 0;
        offsetPortrait[1][1] = width >> 3;
        offsetPortrait[2][0] = 0;
        offsetPortrait[2][1] = width >> 3;
        return;
    }

    /**
     * Copies the values, not the arrays, so the caller may reuse them. Each argument needs at
     * least three rows of two entries; otherwise an ArrayIndexOutOfBoundsException is thrown
     * part-way, leaving the earlier rows already changed.
     */
    public void setCarPosOffsetWhenZoomShown(int[][] offsetLand,
            int[][] offsetPort) {
        for (int i = 0; i < 3; i++) {
            offsetLandscape[i][0] = offsetLand[i][0];
            offsetLandscape[i][1] = offsetLand[i][1];
            offsetPortrait[i][0] = offsetPort[i][0];
            offsetPortrait[i][1] = offsetPort[i][1];
        }
    }

    public void installDrawer(ICarObjectDrawer drawer) {
        this.drawer = drawer == null ? defaultDrawer : drawer;
    }

    /**
     * Exact integer match against the engine's current car position; a difference of a single unit
     * counts as elsewhere.
     */
    boolean isCarAt(GaoCoordinate gao) {
        MapEngine.MEK_GetCarInfo(carInfo);
        return carInfo.lLon == gao.getLongitude()
                && carInfo.lLat == gao.getLatitude();
    }

    /**
     * Returns true only when the car was elsewhere and the map move was issued.
     */
    boolean locateTo(GaoCoordinate gao) {
        boolean flag = false;

        if (!isCarAt(gao)) {
            flag = true;
            MapEngine.MEK_MoveMap(3, gao.getLongitude(), gao.getLatitude());

        }

        return flag;
    }
    
    /**
     * Wraps the fix as GPS-plus-gyro input, with gyro lUseable 0, zero angle and pulses, and
     * ldTime 100. It returns true whatever the engine returns.
     */
    public boolean locateTo(GPSINFO gpsInfo) {
    	GPSDRINFO gpsDR = new GPSDRINFO();
    	GPSINFO.fill(gpsDR.Gps, gpsInfo);
    	gpsDR.Gyro.lUseable = 0;
    	gpsDR.Gyro.ldAngle = 0;
    	gpsDR.Gyro.ldPules = 0;
    	gpsDR.Gyro.ldTime = 100;
    	gpsDR.dwFlag = 1;
    	int result = MapEngine.MEK_DispatchGpsDR(gpsDR, gpsDR.Gps.lLon, gpsDR.Gps.lLat);
    	Log.i("haha", "CarObject.locateTo.MEK_DispatchGpsDR=" + gpsDR.Gps.lLon + ","
    			+ gpsDR.Gps.lLat + ",,," + result);
    	return true;
    }

    boolean readData() {
        return true;
    }

    /**
     * The car record and view mode are read fresh on every call, so the marker always follows the
     * engine rather than a cached position.
     */
    void draw(Canvas canvas, Rect rect) {
        MapEngine.MEK_GetCarInfo(carInfo);

        drawInfo.x = carInfo.nScrX;
        drawInfo.y = carInfo.nScrY;
        drawInfo.angle = carInfo.lAngle;
        drawInfo.status = status;
        drawInfo.isDay = isDayTime;
        drawInfo.viewmode = MapEngine.MEK_GetParam(Const.GD_MAP_MODE);
        drawInfo.rect = rect;

        drawer.draw(canvas, drawInfo);
        return;
    }

    /**
     * Draws with caller-supplied data, bypassing the engine and this object's status and day flag.
     */
    void draw(Canvas canvas, CarDrawInfo info) {
        drawer.draw(canvas, info);

        return;
    }

    int getStatus() {
        return status;
    }

    boolean isDay() {
        return isDayTime;
    }

    private void placeCar(MapObject map, RectObject rect) {
        computeCarScreenPos(map, rect, screenCoordinate);
        setPosition(screenCoordinate.getCoordinateX(), screenCoordinate
                .getCoordinateY());
        return;
    }

    /**
     * Packs x into the low 16 bits and y into the high 16 bits of one int, keeping only the low 16
     * bits of each. Example: x=400 and y=320 give 0x01400190.
     */
    private void setPosition(int x, int y) {
        MapEngine.MEK_SetParam(Const.GD_CAR_POS, 0xFFFF & x
                | 0xFFFF0000 & y << 16);
        Log.d("middleware", "CarObject.setPostion(" + x + ',' + y + ")");
        return;
    }

    /**
     * View mode 0 anchors the car at the centre; any other mode anchors it at half width and two
     * thirds down. When a rect is given, the offset row for the view mode is added, so the mode
     * must then be 0 to 2, and orientation comes from the map's size, not the rect's. Example: a
     * 480x800 map in mode 1 with a rect gives 240, 533, then portrait row 1 (0, 100) gives 240,
     * 633, before the map's left and top are added.
     */
    void computeCarScreenPos(MapObject map, RectObject rect,
            ScrCoordinate coordinate) {
        int pictureX, pictureY;
        int viewMode = map.getViewMode();
        int width = map.getWidth();
        int height = map.getHeight();

        switch (viewMode) {
            case 0:
                pictureX = width >> 1;
                pictureY = height >> 1;
                break;
            default:
                pictureX = width >> 1;
                pictureY = (int) ((height << 1) / 3.0);
                break;
        }

        if (rect != null) {
            int rectWidth = width;
            int rectHeight = height;
            if (rectWidth < rectHeight) {
                pictureX += offsetPortrait[viewMode][0];
                pictureY += offsetPortrait[viewMode][1];
            } else {
                pictureX += offsetLandscape[viewMode][0];
                pictureY += offsetLandscape[viewMode][1];
            }
        }

        pictureX += map.getLeft();
        pictureY += map.getTop();

        coordinate.setCoordinate(pictureX, pictureY);
    }

    /**
     * Whole view takes priority over zoom; with neither shown, no offset is applied.
     */
    private void refreshPlacement() {
        if (wholeViewShown) {
            placeCar(MapObject.getObject(), WholeViewObject.getObject());
        } else {
            if (zoomShown) {
                placeCar(MapObject.getObject(), ZoomObject.getObject());
            } else {
                placeCar(MapObject.getObject(), null);
            }

        }

        return;
    }

    @Override
    public void onEventOccured(Notifier notifier, Object param) {
        // Here the zoom panel's own isShown state is checked before the wholeViewShown flag.
        if (notifier instanceof MapViewChangedNotifier) {
            if (param instanceof MapObject) {
                RectObject rect = null;
                if (ZoomObject.getObject().isShown())
                    rect = ZoomObject.getObject();
                if (rect == null && wholeViewShown)
                    rect = WholeViewObject.getObject();
                placeCar((MapObject) param, rect);
            }
        } else if (notifier instanceof ZoomNotifier) {
            // Only 0 and 1 change the flag; any other value is ignored.
            if (param instanceof Integer) {
                int i = ((Integer) param).intValue();
                if (i == 0) {
                    zoomShown = false;
                    refreshPlacement();
                } else if (i == 1) {
                    zoomShown = true;
                    refreshPlacement();
                }
            }
        } else if (notifier instanceof WholeViewNotifier) {
            if (param instanceof Integer) {
                int i = ((Integer) param).intValue();
                if (i == 0) {
                    wholeViewShown = false;
                    refreshPlacement();
                } else if (i == 1) {
                    wholeViewShown = true;
                    refreshPlacement();
                }
            }
        } else if (notifier instanceof DayNightNotifier) {
            if (param instanceof Integer) {
                int i = ((Integer) param).intValue();
                // Only 0 means day; every other value means night.
                isDayTime = (i == 0 ? true : false);
            }
        } else if (notifier instanceof RouteNotifier) {
            if (param instanceof NotifierParam) {
                NotifierParam p = (NotifierParam) param;
                // For type 2 the map is moved to the path's start node unless the car is already
                // exactly there. The two moves run in this order with the same coordinate.
                if (p.mType == 2) {
                    ROADINFO start = ((PathObject) p.mObject).getStartNode();
                    if (start != null) {
                        MapEngine.MEK_GetCarInfo(carInfo);
                        if (carInfo.lLon != start.lLon
                                || carInfo.lLat != start.lLat) {
                            MapEngine.MEK_MoveMap(1,
                                    start.lLon, start.lLat);
                            MapEngine.MEK_MoveMap(3,
                                    start.lLon, start.lLat);
                            Log.d("middleware",
                                    "CarObject.onEventOccured() MM_SET_CAR");
                        } else
                            Log.d("middleware",
                                    "CarObject.onEventOccured() same");
                    }
                }
            }
        } else if (notifier instanceof NavigateNotifier) {
            if (param instanceof NotifierParam) {
                NotifierParam p = (NotifierParam) param;
                Object obj = p.mObject;
                // Only mock navigation changes status: type 0 saves the current status and sets 2,
                // and types 1 and 3 put the saved value back.
                if (obj instanceof MockNavigate) {
                    int type = p.mType;
                    if (type == 0) {
                        savedStatus = status;
                        status = 2;
                    } else if (type == 1
                            || type == 3) {
                        status = savedStatus;
                    }
                }
            }
        } else if (notifier instanceof LocationNotifier) {
            if (param instanceof NotifierParam) {
                // The message code is read from index 1 of the int array, so the array needs at
                // least two elements. Codes 0, 1 and 2 map to status 3, 0 and 1, and any other
                // code changes nothing.
                if (status != 2) {
                    NotifierParam notifierParam = (NotifierParam) param;
                    if (notifierParam.mType == 2) {
                        int[] messages = (int[]) notifierParam.mObject;
                        int code = messages[1];
                        switch (code) {
                            case 0:
                                status = 3;
                                break;
                            case 1:
                                status = 0;
                                break;
                            case 2:
                                status = 1;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // While a mock navigation runs, keep the location status for restoring afterwards
                    NotifierParam notifierParam = (NotifierParam) param;
                    // Writing to savedStatus leaves status at 2 for the drawer until type 1 or 3
                    // arrives.
                    if (notifierParam.mType == 2) {
                        int[] messages = (int[]) notifierParam.mObject;
                        int code = messages[1];
                        switch (code) {
                            case 0:
                                savedStatus = 3;
                                break;
                            case 1:
                                savedStatus = 0;
                                break;
                            case 2:
                                savedStatus = 1;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

}
