/*
 * Keeps one process-wide map status code and broadcasts its changes. Callers obtain the lazily
 * created singleton through getManage, register IMapStatusListener objects and call setMapStatus.
 * setMapStatus validates the code, records it in the history list and notifies every listener with
 * the old and new values. The current status lives in a static field, while destroy only clears
 * listeners and drops the singleton; the next getManage builds a new instance whose constructor
 * resets the status to MapStatus_NoRoute_NoMove and starts an empty history.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.util.Log;

import java.util.ArrayList;

/**
 * 地图状态管理类
 * 
 */
public class MapStatusManage {

	/**
	 * Valid status codes are 0 to 10; MapStatus_Max is the exclusive upper bound checked by
	 * setMapStatus.
	 */
	static final int MapStatus_NoRoute_NoMove = 0;
	static final int MapStatus_NoRoute_Move = 1;
	static final int MapStatus_NoRoute_ShowMap = 2;
	static final int MapStatus_Route_NoMove = 3;
	static final int MapStatus_Route_Move = 4;
	static final int MapStatus_Route_ShowMap = 5;
	static final int MapStatus_Mock = 6;
	static final int MapStatus_Mock_Pause = 7;
	static final int MapStatus_Navi = 8;
	static final int MapStatus_Navi_Pause = 9;
	static final int MapStatus_Show_Cross = 10;
	static final int MapStatus_Max = 11;
	/**
	 * Static and shared across instances; the private constructor resets it to
	 * MapStatus_NoRoute_NoMove.
	 */
	private static int mStatus;

	public static interface IMapStatusListener {
		/** 状态改变的回调函数 */
		public void onMapStatusChanged(int OldStatus, int NewStatus);
	}

	/**
	 * 单例实例
	 */
	private static MapStatusManage instance = null;
	/** 监听器列表 */
	private ArrayList<IMapStatusListener> mListeners = new ArrayList<IMapStatusListener>();
	/** 历史版本状态 */
	private ArrayList<MapStatusManage.StatusData> mHistory = new ArrayList<MapStatusManage.StatusData>();

	/**
	 * One history record: the status actually stored (after remapping) and the memo passed by the
	 * caller.
	 */
	class StatusData {
		public int mStatus;
		public String mMemo;

		public StatusData(int Status, String Memo) {
			mStatus = Status;
			mMemo = Memo;
		}
	}

	private MapStatusManage() {
		mStatus = MapStatus_NoRoute_NoMove;
	}

	/**
	 * @brief 获取实例的入口
	 * 
	 * @return MapStatusManage 实例引用
	 */
	public static MapStatusManage getManage() {
		// Created on the first call; after destroy, the next call creates a fresh instance.
		if (instance == null) {
			instance = new MapStatusManage();
		}
		return instance;
	}

	/**
	 * @brief 管理器的回收函数
	 */
	public void destroy() {
		removeAllListeners();
		instance = null;
	}

	/**
	 * @brief 添加一个状态监听回调函数
	 * 
	 * @param pListener
	 *            状态管理回调函数的地址
	 * @return void
	 */
	public final void addListener(IMapStatusListener pListener) {
		if (pListener == null) {
			return;
		}

		// Duplicates are skipped by reference identity, so registering the same listener twice
		// still gives one callback per change.
		if ((pListener instanceof IMapStatusListener) && (isExist(pListener) == false)) {
			mListeners.add(pListener);
		}
	}

	/**
	 * @brief 将所有消息列表中的监听器全部移除，使用在类的回收时
	 * 
	 * @return void
	 */
	private void removeAllListeners() {
		mListeners.clear();
	}

	/**
	 * @brief 删除当前监听中的一个监听回调函数
	 * 
	 * @param pListener
	 *            状态管理回调函数的地址
	 * @return void
	 */
	public final void removeListener(IMapStatusListener pListener) {
		if (pListener == null) {
			return;
		}

		mListeners.remove(pListener);
	}

	/**
	 * @brief 判断消息列表中是否有相同消息
	 * 
	 * @param pListener
	 *            传入Key
	 * @return boolean true表示有相同的监听器在监听器列表中，否则false
	 */
	private boolean isExist(IMapStatusListener pListener) {
		for (IMapStatusListener listener : mListeners) {
			if (listener == pListener) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live list, not a copy. It grows by one entry per accepted setMapStatus call and
	 * is never trimmed in this class.
	 */
	public ArrayList<StatusData> getHistory() {
		return mHistory;
	}

	/**
	 * @brief 当需要改变当前消息声明的状态时，必须通过此接口来实现
	 * 
	 * @param Status
	 *            要设置的地图状态
	 * @param Memo
	 *            解释字符串
	 * @return boolean true表示设置成功，否则失败
	 */
	public boolean setMapStatus(int Status, String Memo) {
		// Logging happens before validation, so rejected codes are logged too.
		Log.i("status", Memo + "status=" + Status);
		if ((Status >= MapStatus_Max) || (Status < 0)) {
			return false;
		}

		// Route_NoMove is stored as Navi. For example, setMapStatus(3, memo) stores 8, records 8
		// in the history and passes 8 to listeners as the new status.
		if (MapStatus_Route_NoMove == Status) {
			Status = MapStatus_Navi;
		}

		int oldStatus = mStatus; // 暂存当前状态
		mStatus = Status; // 将当前状态改为新的状态
		mHistory.add(new StatusData(Status, Memo));

		// Callbacks run synchronously on the caller's thread in registration order. A listener
		// must not add or remove listeners inside onMapStatusChanged, because the for-each
		// iterator over mListeners would then throw ConcurrentModificationException.
		for (IMapStatusListener listener : mListeners) {
			listener.onMapStatusChanged(oldStatus, Status);
		}

		return true;
	}

	/**
	 * @brief 得到当前的地图状态
	 * 
	 * @return 地图状态
	 */
	public int getMapStatus() {
		return mStatus;
	}
}
