/*
 * Holds a snapshot of a route's statistics, road nodes and current guidance values in one
 * Serializable object. setPathInfo copies the guidance fields from a BaseNavigate.NavigateInfo
 * into the inner SerialNavigateInfo.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import com.autonavi.xmgd.middleware.map.BaseNavigate;
import com.meltadex.mek.GUIDEPOST;
import com.meltadex.mek.NAVISOUND;
import com.meltadex.mek.PATHSTATISTICINFO;
import com.meltadex.mek.ROADNODE;

import java.io.Serializable;

/**
 * @Title: 序列化的路线路径
 */
public class SerialPathInfo  implements Serializable
{
	private static final long serialVersionUID = -2601395436805731500L;
	// 路径统计信息
	PATHSTATISTICINFO mPathInfo;
	// 当前引导信息
	SerialNavigateInfo  mNavigateInfo;
	// 道路节点
	ROADNODE mRoadNode[];
	
	/**
	 * As a non-static inner class, each instance refers to its enclosing SerialPathInfo, so
	 * serialization writes both together.
	 */
	class SerialNavigateInfo implements Serializable 
	{	
		private static final long serialVersionUID = -5025654065704175262L;
		// 当前车辆方向位
		int mAngle;
		// 交通播报类型
		NAVISOUND mNaviSound;
		// 播报文字
		byte[] mNaviSoundText;
		// 道路信息
		ROADNODE mRoadNode;
		// 路牌信息
		GUIDEPOST[] mGuidePost;
		// 车速
		int mSpeed;
	}
	
	/**
	 * Copies field references rather than array contents, so the guide post, sound text and road
	 * node arrays are shared with the arguments.
	 */
	public void setPathInfo(BaseNavigate.NavigateInfo NavigateInfo ,PATHSTATISTICINFO PathInfo,ROADNODE[] m_RoadNode){
		mNavigateInfo = new SerialNavigateInfo() ;
	     mNavigateInfo.mAngle = NavigateInfo.mAngle;	
	     mNavigateInfo.mGuidePost = NavigateInfo.mGuidePost;
	     mNavigateInfo.mNaviSound = NavigateInfo.mNaviSound;
	     mNavigateInfo.mNaviSoundText = NavigateInfo.mNaviSoundText;
	     mNavigateInfo.mRoadNode =NavigateInfo.mRoadNode;
	     mNavigateInfo.mSpeed = NavigateInfo.mSpeed;
	       
	     this.mPathInfo = PathInfo ;
	     this.mRoadNode = m_RoadNode;
	}
}
