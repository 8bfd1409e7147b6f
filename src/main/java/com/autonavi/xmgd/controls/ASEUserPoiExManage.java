/*
 * Keeps a list of ASEUSERPOIEx entries in a serialized object file at App.NAVIDATA +
 * "ASEUserPoiData", and mirrors every add, edit and delete into DogEngine50. Each method that
 * reads or changes the list first reloads the file with Tool.readObjectFile and replaces mList
 * with what it read. It then edits that list, calls DogEngine50, and writes the whole list back.
 * getResult and getCount only use mList as the last reload left it, so they reflect the file only
 * after one of the reloading methods has run. getManage hands out one shared instance until
 * destroy drops it.
 */
package com.autonavi.xmgd.controls;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.dog50.DogEngine50;

import java.util.ArrayList;

public  class ASEUserPoiExManage {
	/**保存路径*/
	private static String ASEUserPoiData = App.NAVIDATA + "ASEUserPoiData";
	
	/**
	 * Created lazily by getManage; after destroy sets it to null, the next getManage builds a
	 * fresh instance with an empty list and no dsp.
	 */
	private static ASEUserPoiExManage mManage = null;
	/**常用点列表*/
	private ArrayList<ASEUSERPOIEx> mList = new ArrayList<ASEUSERPOIEx>();
	/**dsp*/
	private ASEUSERPOIEx dsp = null;

	/** 添加DSP成功 */
	public static final int ADD_DSP_SUCCESS = 0;
	/** 添加常用点DSP失败 */
	public static final int ADD_DSP_FAILURE = 1;
	/** 添加DSP个数超出范围 */
	public static final int ADD_DSP_FULL = 2;
	/** 添加DSP重复 */
	public static final int ADD_DSP_REPEAT = 3;
	
	public static ASEUserPoiExManage getManage(){
		if( mManage == null )
			mManage = new ASEUserPoiExManage();
		
		return mManage;
	}

	/**
	 * 析构函数
	 * 
	 */
	public void destroy() {
		mManage = null;
	}

	/**
	 * 获取路径下的所有常用点
	 * @return	地对象
	 */
	public ArrayList<ASEUSERPOIEx> getList(){
		ArrayList<ASEUSERPOIEx> list = null;
		// Anything that is not an ArrayList, including a null result, is treated as "no list".
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			list = mList;
		} else {
			// From here getCount reports 0 and getResult returns null until another read succeeds.
			mList = null;
		}
		return list;
	}
	
	/**
	 * 获取内存中常用点
	 * @return	地对象
	 */
	public ArrayList<ASEUSERPOIEx> getResult(){
		return mList;
	}
	
	/**
	 * 获取路径下指定位置常用点
	 * @param nIndex
	 * @return 地对象
	 */
	public ASEUSERPOIEx getASEUSERPOI(int nIndex){
		ASEUSERPOIEx temp = null;
		// Rejects negative indexes before touching the file; indexes at or past the list size also
		// end in null.
		if(nIndex < 0)
			return temp;
		
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			if(mList != null && nIndex < mList.size())
				return mList.get(nIndex);
		}
		return null;
		
	}

	/**
	 * 添加DSP
	 * @param obj
	 * @return
	 */
	public int addASEUserPoi(ASEUSERPOIEx obj) {
		// Stays at ADD_DSP_FAILURE when the file holds something that is neither a list nor null.
		int ret = ADD_DSP_FAILURE;
		//获取DSP所在地市行政区域
		PoiController poiController = new PoiController();
		// The area name is derived from the entry's own coordinates: an admin code is looked
		// up, then city and district names are joined, and the bytes are copied into the
		// record before it is saved, whether or not the list exists yet.
		GaoCoordinate pt = new GaoCoordinate(obj.mASEUserPoi.stPH.lLon, obj.mASEUserPoi.stPH.lLat);
		int code = poiController.getAdminCode(pt);		
		String cityDis = poiController.getCityName(code);
		cityDis += poiController.getDistrictName(code);
		obj.mASEUserPoi.copyAreaName(Tool.getBytes(cityDis));
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			// The duplicate check comes before the capacity check, so a duplicate added to a full
			// list reports ADD_DSP_REPEAT, not ADD_DSP_FULL.
			int nIdex = ListContains(mList, obj);
			//Poi重复，不添加
			if( nIdex != -1 ){
				ret = ADD_DSP_REPEAT;
				return ret;
			}
			
			//已经达到100个
			if(mList.size() == Global.MAXDSP) {
				ret = ADD_DSP_FULL;
				return ret;
			}
			
			//Poi不重复，添加到第一个
			mList.add(0, obj);
			
			DogEngine50.ASE_SaveUserData(obj.mASEUserPoi, 1);

			Tool.writeObjectFile(ASEUserPoiData, mList, false);
			ret = ADD_DSP_SUCCESS;
			
		} else if(o == null) {
			mList = new ArrayList<ASEUSERPOIEx>();
			if(mList.add(obj)) {
				DogEngine50.ASE_SaveUserData(obj.mASEUserPoi, 1);
				
				Tool.writeObjectFile(ASEUserPoiData, mList, false);
				ret = ADD_DSP_SUCCESS;
			}
		}
		
		return ret;
	}
	
	/**
	 * 批量常用点
	 * @param list
	 * @return
	 */
	public boolean addASEUserPoi(ArrayList<ASEUSERPOIEx> list) {
		// Replaces the file content with the given list and hands each entry to DogEngine50; mList
		// is left unchanged and the result is always true.
		for (ASEUSERPOIEx obj : list)
			DogEngine50.ASE_SaveUserData(obj.mASEUserPoi, 1);
		Tool.writeObjectFile(ASEUserPoiData, list, false);
		return true;
	}
	
	/**
	 * 删除常用点
	 * @param obj 常用点对象
	 * @return	成功返回true 失败返回false
	 */
	public boolean  delASEUserPoi(ASEUSERPOIEx obj) {
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			// Only the first isSame match is removed, and the caller's obj, not the stored entry,
			// is passed to ASE_DeleteUserData.
			int nIdex = ListContains(mList, obj);
			if( nIdex == -1 ){
				return false;
			}
			
			mList.remove(nIdex);
			DogEngine50.ASE_DeleteUserData(obj.mASEUserPoi, 1);
			Tool.writeObjectFile(ASEUserPoiData, mList, false);
			return true;
		}
		return false;
	}
	
	/**
	 * 删除指定位置常用点
	 * @param nIndex
	 * @return 被删除的ASEUSERPOI对象
	 */
	public ASEUSERPOIEx delASEUserPoi(int nIndex) {
		ASEUSERPOIEx temp = null;
		if(nIndex < 0)
			return temp;
		
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			if(mList != null && nIndex < mList.size()){
				// The stored entry itself is removed, deleted from DogEngine50 and returned.
				temp = mList.remove(nIndex);
				DogEngine50.ASE_DeleteUserData(temp.mASEUserPoi, 1);
				Tool.writeObjectFile(ASEUserPoiData, mList, false);
			}
		}
		return temp;
	}
	
	/**
	 * 修改常用点
	 * @param nIndex 常用点地址
	 * @param obj	ASE对象
	 * @return	成功返回true;失败返回false
	 */
	public boolean modifyASEUserPoi(int nIndex,ASEUSERPOIEx obj) {
		if(nIndex < 0)
			return false;
		
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			if(mList != null && nIndex < mList.size()){
				// The old entry is removed and the new one goes to the front, so editing index 3
				// of 5 puts obj at 0 and shifts old entries 0 to 2 to positions 1 to 3. No
				// duplicate check or area-name fill is done.
				ASEUSERPOIEx temp = mList.get(nIndex);
				mList.remove(nIndex);
				mList.add(0,obj);
				DogEngine50.ASE_DeleteUserData(temp.mASEUserPoi, 1);	//删除已保存在DSP中数据
				DogEngine50.ASE_SaveUserData(obj.mASEUserPoi, 1);
				Tool.writeObjectFile(ASEUserPoiData, mList, false);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 清空常用点
	 * @return	成功返回true;失败返回false
	 */
	public boolean clear() {
		Object o = Tool.readObjectFile(ASEUserPoiData);
		if(o instanceof ArrayList<?>) {
			mList = (ArrayList<ASEUSERPOIEx>)o;
			if(mList == null)
				return false;
			// Every stored entry is deleted from DogEngine50 before the list is emptied and saved.
			for (int i = 0; i < mList.size(); i++) {
				ASEUSERPOIEx temp = mList.get(i);
				DogEngine50.ASE_DeleteUserData(temp.mASEUserPoi, 1);
			}
			mList.clear();
			Tool.writeObjectFile(ASEUserPoiData, mList, false);
			return true;
		}
		return false;
	}

	/**
	 * 列表中查找元素存在的位置， poi 必须与 list 的一致
	 * @param list
	 * @param poi
	 * @return
	 */
	public int ListContains(ArrayList<ASEUSERPOIEx> list, ASEUSERPOIEx poi){
		int index = -1;
		
		if( list == null )
			return index;
		
		for(int i=0; i<list.size(); i++ ){
			if( poi.isSame(list.get(i)) )
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * 获取常用点的个数
	 * @return	个数
	 */
	public int getCount(){
		// Reads no file, only the cached list.
		return ( mList == null ? 0 : mList.size() );
	}
	
	/**
	 * Holds a reference independent of the stored file; getDsp returns whatever was last passed
	 * here.
	 */
	public void setDsp(ASEUSERPOIEx dsp){
		if(this.dsp == null)
			this.dsp = new ASEUSERPOIEx();
		this.dsp = dsp;
	}
	
	public ASEUSERPOIEx getDsp(){
		return dsp;
	}
}
