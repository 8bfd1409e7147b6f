/*
 * Keeps the route's stop slots (start, up to four middle stops, end) in routeNodes and snaps each
 * position to a road through the map engine before storing it. Routes are planned either
 * synchronously (planOneRoute, planRoute) or in the background, where requestPlanOneRoute starts a
 * LongTimeTask that runs doLongTimeTask and then hands the result to onFinish. Each phase is
 * announced on RouteNotifier through the shared notifierParam. Engine access is guarded by the
 * shared App.mMEKMutexLock flag, which every planning path sets first and clears when done.
 * Map-centre and setting notifications can clear or replan the route, or forward the compute rule
 * to the engine.
 */
package com.autonavi.xmgd.middleware.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.MapCenterChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.autonavi.xmgd.middleware.utility.LongTimeTask;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.PATHSTATISTICINFO;
import com.meltadex.mek.ROADINFO;
import com.meltadex.mek.ROADNODE;
import com.meltadex.mek.wrapperPATHOBJECT;
import com.meltadex.mek.wrapperROADINFO;
import com.meltadex.mek.wrapperROADNODE;

import java.io.Serializable;

public class PathObject implements Notifier.IEventListener, LongTimeTask.ILongTimeTask {
	// start node, middle nodes, end node
	private final ROADINFO[] routeNodes = new ROADINFO[MAX_MIDDLE_NUM + 2];
	private wrapperPATHOBJECT pathObject = new wrapperPATHOBJECT();
	private PathObjectDrawer drawer = new PathObjectDrawer();
	private CARINFO carInfo = new CARINFO();
	/**
	 * One of the OPERATION_* values; read only when the map-centre notifier fires with argument 2.
	 */
	private int operationWhenLocate;
	/**
	 * Reused for every RouteNotifier trigger: mType 0 after the engine route is cleared, 1 just
	 * before planning, and 2 with mObject set to this after a successful plan.
	 */
	private NotifierParam notifierParam = new NotifierParam();
	public static final int OPERATION_NOTHING = 0;
	public static final int OPERATION_CLEAR_ROUTE = 1;
	public static final int OPERATION_REPLAN = 2;
	public static final int MAX_MIDDLE_NUM = 4;

	// worker for asynchronous route planning
	private LongTimeTask mWorker;
	// false while an asynchronous plan is running
	private boolean canPlan = true;
	private IProgressListener progressListener;
	
	public final class PathNode implements Serializable {
		
		public String mName;
		public int mLon;
		public int mLat;
	}
	
	public final class PathInfo implements Serializable {
		
		private static final long serialVersionUID = 1049127548241156203L;
		public PATHSTATISTICINFO mPathInfo;
		public ROADNODE[] mRoadNode;
		public BaseNavigate.NavigateInfo mNavigateInfo;
	}

	/**
	 * Every slot gets an empty ROADINFO so that fill and zero never meet null. The two listener
	 * registrations stay in place until destroy removes them.
	 */
	public PathObject() {
		for (int i = 0; i < routeNodes.length; ++i) {
			routeNodes[i] = new ROADINFO();
		}

		drawer.setShowSoundPoint(true);
		MapCenterChangedNotifier.getNotifier().addListener(this);
		SettingChangedNotifier.getNotifier().addListener(this);
	}

	/**
	 * Unregisters first so no notification can replan during teardown, then clears the route and
	 * cancels any running worker with interruption allowed.
	 */
	public void destroy() {

		MapCenterChangedNotifier.getNotifier().removeListener(this);
		SettingChangedNotifier.getNotifier().removeListener(this);
		
		clearRoute();
		if(mWorker != null)
			Log.d("middleware", "PathObject.destroy() worker cancel " + mWorker.cancel(true));
	}

	public boolean readData() {
		// Path is reset first, so draw skips drawing unless the engine call fills it again.
		pathObject.path = null;
		return MapEngine.MEK_GetPathObject(pathObject) > 0;
	}

	void draw(Canvas canvas, Rect displayRect) {

		if (pathObject.path != null) {
			// Only the first path of the engine's path object is drawn.
			drawer.drawPath(canvas, pathObject.path[0], displayRect);
		}
	}

	public void setOperationWhenLocateTo(int operation) {
		operationWhenLocate = operation;
	}

	public boolean addStartNode(GaoCoordinate pos,	byte[] szRoadName) {
		// The position is snapped to a road and only the first matching road is kept; the road
		// name is copied only when one is supplied.
		ROADINFO[] roads = findBindRoads(pos);
		if (roads != null) {
			ROADINFO.fill(routeNodes[0],roads[0]);
			if (szRoadName != null)
				copyRoadName(routeNodes[0].szRoadName , szRoadName);
			return true;
		} else {
			return false;
		}
	}

	public boolean addEndNode(GaoCoordinate pos,byte[] szRoadName) {
		ROADINFO[] roads = findBindRoads(pos);
		if (roads != null) {
			ROADINFO.fill(routeNodes[routeNodes.length - 1],roads[0]);
			if (szRoadName != null)
				copyRoadName(routeNodes[routeNodes.length - 1].szRoadName,szRoadName);
			return true;
		} else {
			return false;
		}
	}

	public boolean addMiddleNode(GaoCoordinate pos ,byte[] szRoadName,	int userIndex) {
		// Valid indices are 1..MAX_MIDDLE_NUM, because slot 0 and the last slot belong to start
		// and end.
		if (userIndex <= 0 || userIndex > MAX_MIDDLE_NUM) {
			return false;
		}

		ROADINFO[] roads = findBindRoads(pos);
		if (roads != null) {
			fillNode(roads[0], szRoadName, userIndex);
			return true;
		} else {
			return false;
		}
	}

	private void fillNode(ROADINFO roadinfo, byte[] szRoadName, int userIndex) {
		ROADINFO.fill(routeNodes[userIndex],roadinfo);
		if (szRoadName != null)
			copyRoadName(routeNodes[userIndex].szRoadName , szRoadName);
	}

	/**
	 * Zero-fills dst and then copies min(dst, src) bytes. For example, dst of 32 and src of 10
	 * leaves bytes 10..31 zero, so the name stays terminated. A longer src is cut at dst.length
	 * with no zero byte left.
	 */
	private void copyRoadName(byte[] dst, byte[] src) {
		int length = dst.length;
		for (int i = 0; i < length; ++i) {
			dst[i] = 0;
		}
		if (dst.length > src.length)
			length = src.length;
		else
			length = dst.length;
		for (int i = 0; i < length; ++i) {
			dst[i] = src[i];
		}
	}

	/***
	 * Element 0 is the start node, the middle ones the middle nodes and the
	 * last one the end node; unset nodes are null.
	 */
	public PathNode[] getPathNodeList() {
		PathNode[] nodes = new PathNode[routeNodes.length];
		for(int i = 0; i < routeNodes.length; i++) {
			if(routeNodes[i].lLon != 0) {
				PathNode node = new PathNode();
				node.mName = Tool.getString(routeNodes[i].szRoadName);
				// Falls back to "..." when Tool.getString returns null for the stored name bytes.
				node.mName = node.mName == null ? "..." : node.mName;
				node.mLon = routeNodes[i].lLon;
				node.mLat = routeNodes[i].lLat;
				nodes[i] = node;
			}
		}

		return nodes;
	}

	private ROADINFO[] findBindRoads(GaoCoordinate pos) {
		int lLon = pos.getLongitude();
		int lLat = pos.getLatitude();
		wrapperROADINFO roadinfo = new wrapperROADINFO();
		// Returns the engine's road array, or null when the call reports 0 or less; callers use
		// element 0.
		if (MapEngine.MEK_GetBindRoad(roadinfo, lLon, lLat, 0, 0) > 0) {
			return roadinfo.roadinfo;
		} else {
			return null;
		}
	}

	public ROADINFO getStartNode() {
		// Returns a clone so callers cannot change the stored slot.
		return routeNodes[0].lLon == 0 ? null : ROADINFO
				.myClone(routeNodes[0]);
	}

	public ROADINFO getEndNode() {
		return routeNodes[routeNodes.length - 1].lLon == 0 ? null : ROADINFO
				.myClone(routeNodes[routeNodes.length - 1]);
	}

	public ROADINFO getMiddleNode(int index) {
		if (index <= 0 || index > MAX_MIDDLE_NUM) {
			return null;
		}

		return routeNodes[index].lLon == 0 ? null : ROADINFO
				.myClone(routeNodes[index]);
	}

	public boolean clearMiddleNode(int index) {
		if (index <= 0 || index > MAX_MIDDLE_NUM) {
			return false;
		}

		routeNodes[index].zero();
		return true;
	}

	public void clearMiddleNodes() {
		// Zeroes slots 1..4; the literal 4 matches MAX_MIDDLE_NUM.
		for (int i = 0; i < 4; ++i) {
			routeNodes[i + 1].zero();
		}
	}

	/**
	 * Blocks until the engine returns; the result is null if the lock is held or planning fails.
	 */
	public PathInfo planOneRoute() {
		return planRoute(routeNodes);
	}

	public boolean requestPlanOneRoute(IProgressListener listener) {
		setListener(listener);
		return requestPlanOneRoute();
	}

	public boolean requestPlanOneRoute() {
		// Refused while a background plan runs or another caller holds the engine lock. Both flags
		// are set here and restored only in onFinish, so an accepted request must reach onFinish
		// before another plan can start.
		if (!canPlan || App.getApp().mMEKMutexLock)
			return false;
		
		App.getApp().mMEKMutexLock = true;
		canPlan = false;
		notifyWillStart();
		
		ROADINFO[] roads = routeNodes;
		// With its own slots only the engine route is cleared, so the nodes just set survive
		// planning.
		if(roads == routeNodes)
			clearRouteParam();
		else
			clearRoute();
		
		copyNodes(roads);
		
		notifierParam.mType = 1;
		notifierParam.mObject = null;
		RouteNotifier.getNotifier().trigger(notifierParam);

		// plan in the background, the result arrives in onFinish
		mWorker = new LongTimeTask();
		// Listeners hear onWillStart, RouteNotifier type 1 is sent, and then the engine runs on
		// the worker.
		mWorker.execute(this);
		return true;
	}

	public void setListener(IProgressListener listener) {
		progressListener = listener;
	}

	private PathInfo planRoute(ROADINFO[] roads) {
		// Accepts only arrays of MAX_MIDDLE_NUM + 2 slots and refuses when the engine lock is
		// held.
		if ((roads != null && roads.length != MAX_MIDDLE_NUM + 2)
				|| App.getApp().mMEKMutexLock)
			return null;
		
		App.getApp().mMEKMutexLock = true;
		
		// For a foreign array, clearRoute zeroes our slots before copyNodes overwrites them with
		// the given nodes.
		if(roads == routeNodes)
			clearRouteParam();
		else
			clearRoute();
		
		copyNodes(roads);

		notifierParam.mType = 1;
		notifierParam.mObject = null;
		RouteNotifier.getNotifier().trigger(notifierParam);

		int ret = MapEngine.MEK_GetRoutePlan(roads.length, roads, 0);
		if (ret > 0) {
			notifierParam.mType = 2;
			notifierParam.mObject = this;
			RouteNotifier.getNotifier().trigger(notifierParam);
		} else
			clearNodes();
		
		PathInfo info = null;
		if(ret > 0)
			info = getPathInfo();
		
		// The lock is released on both outcomes; info stays null on failure.
		App.getApp().mMEKMutexLock = false;
		return info;
	}

	/**
	 * Resets the engine's plan under the lock, then reloads the slots from the engine's
	 * destination list: first entry is start, last is end, and the ones between fill middle slots
	 * from 1. For example, 4 destinations fill slots 0, 1, 2 and the end, while 3 and 4 stay
	 * zeroed. Returns true whenever the reset succeeds, even if the destination fetch fails.
	 */
	public boolean planWhenLeeway() {
		if (App.getApp().mMEKMutexLock) {
			return false;
		}
		
		App.getApp().mMEKMutexLock = true;
		int result = MapEngine.MEK_ResetRoutePlan();
		App.getApp().mMEKMutexLock = false;
		
		if (result > 0) {
			wrapperROADINFO roadinfo = new wrapperROADINFO();
			if (MapEngine.MEK_GetDestinations(roadinfo) > 0) {
				ROADINFO.fill(routeNodes[0],roadinfo.roadinfo[0]);
				ROADINFO.fill(routeNodes[routeNodes.length - 1],roadinfo.roadinfo[roadinfo.roadinfo.length - 1]);
				clearMiddleNodes();
				int length = roadinfo.roadinfo.length - 2;
				for (int i = 0; i < length; ++i) {
					fillNode(roadinfo.roadinfo[i+1], null, i+1);
				}
			}
			return true;
		}

		return false;
	}

	public boolean clearRoute() {
		// Acts only when the engine reports a route; it zeroes the slots, sets GD_PATHING to 0 and
		// triggers type 0.
		if (routeExist()) {
			clearNodes();
			MapEngine.MEK_SetParam(Const.GD_PATHING, 0);
			notifierParam.mType = 0;
			notifierParam.mObject = null;
			RouteNotifier.getNotifier().trigger(notifierParam);
			return true;
		} else
			return false;
	}

	// like clearRoute, but keeps the route nodes
	private boolean clearRouteParam() {
		if (routeExist()) {
			MapEngine.MEK_SetParam(Const.GD_PATHING, 0);
			notifierParam.mType = 0;
			notifierParam.mObject = null;
			RouteNotifier.getNotifier().trigger(notifierParam);
			return true;
		} else
			return false;
	}

	public boolean routeExist() {
		return MapEngine.MEK_GetParam(Const.GD_PATHING) > 0 ? true : false;
	}

	private void copyNodes(ROADINFO[] roads) {
		if (roads == null) {
			return;
		}
		// Array equals compares references, so copying happens only when a different array is
		// passed.
		if (!routeNodes.equals(roads)) {
			for (int i = 0; i < routeNodes.length; ++i) {
				ROADINFO.fill(routeNodes[i], roads[i]);
			}
		}
	}

	private void clearNodes() {
		for (int i = 0; i < routeNodes.length; ++i) {
			routeNodes[i].zero();
		}
	}

	/**
	 * Collects statistics, the road node list and navigation info from the engine for the current
	 * route.
	 */
	public PathInfo getPathInfo() {
		PathInfo info = new PathInfo();
		info.mPathInfo = new PATHSTATISTICINFO();
		MapEngine.MEK_GetPathStatisticInfo(info.mPathInfo, 1);

		wrapperROADNODE roadnodes = new wrapperROADNODE();
		MapEngine.MEK_GetPathList(roadnodes);
		info.mRoadNode = roadnodes.roadnode;
		
		byte[] soundText = new byte[500];
		info.mNavigateInfo = new BaseNavigate.NavigateInfo();
		MapEngine.MEK_GetNavigateInfo(info.mNavigateInfo.mRoadNode, info.mNavigateInfo.mNaviSound, soundText, soundText.length, 1);
		// The 500-byte sound text is kept only when the engine wrote a non-empty string.
		if(soundText[0] != (byte)0) {
			info.mNavigateInfo.mNaviSoundText = soundText;
		}
		
		return info;
	}

	@Override
	public void onEventOccured(Notifier notifer, Object arg) {
		if (notifer instanceof MapCenterChangedNotifier) {
			if (arg instanceof Integer
					&& (Integer) arg == 2) {
				switch (operationWhenLocate) {
				case OPERATION_NOTHING:
					break;
				case OPERATION_CLEAR_ROUTE: {
					clearRoute();
					break;
				}
				case OPERATION_REPLAN: {
					MapEngine.MEK_GetCarInfo(carInfo);
					if (addStartNode(new GaoCoordinate(carInfo.lLon, carInfo.lLat),null)) {
						planOneRoute();
					}
					break;
				}
				default:
					break;
				}
			}
		} else if (notifer instanceof SettingChangedNotifier) {
			if (arg instanceof int[]) {
				int[] setting = (int[]) arg;
				// The array must hold at least three entries; setting[2] is forwarded as the
				// engine's compute rule.
				if (setting[0] == Setting.SETTING_COMPUTERULE) {
					MapEngine.MEK_SetParam(Const.GD_PATH_COMPUTE_RULE,setting[2]);
				}
			}
		}
	}
	
	@Override
	public Object doLongTimeTask() {
		// Runs on the worker thread and plans over routeNodes; the engine's int result becomes an
		// Integer for onFinish.
		return MapEngine.MEK_GetRoutePlan(routeNodes.length, routeNodes, 0);
	}

	@Override
	public void onFinish(Object result) {
		// Flags are released before notifying, so a listener may start a new plan from its
		// callback. The listener receives null when planning failed.
		canPlan = true;
		App.getApp().mMEKMutexLock = false;
		
		PathInfo info = null;
		if((Integer)result > 0) {
			notifierParam.mType = 2;
			notifierParam.mObject = this;
			RouteNotifier.getNotifier().trigger(notifierParam);
			
			info = getPathInfo();
		} else {
			clearNodes();
		}
		
		if(progressListener != null)
			progressListener.onFinish(info);
	}
	
	@Override
	public void onCancelled() {
		canPlan = true;
		App.getApp().mMEKMutexLock = false;
	}
	
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onProgressUpdate(int progress, int max) {
		// Only progress is forwarded; max is dropped.
		if(progressListener != null)
			progressListener.onProgressUpdate(progress);
	}
	
	private void notifyWillStart() {
		if(progressListener != null)
			progressListener.onWillStart();
	}
}
