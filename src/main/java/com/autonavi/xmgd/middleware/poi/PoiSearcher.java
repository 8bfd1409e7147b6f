/*
 * Runs POI searches through the MapEngine native search engine and returns the hits as POI arrays,
 * either directly or through background tasks. Every keyword, spell, address, cross and around
 * search fills the one shared SEARCHCONDITION, resetting it with zero() first, then hands it to
 * search(), which queries the engine, copies out the results and frees the engine's POIs. Each
 * requestSearchBy method takes the per-searcher flag and the app-wide App.mMEKMutexLock, tells the
 * listener, and runs a task whose onFinish calls doFinish to release both and deliver the result.
 * The sort helpers reorder result arrays in place by decoded name or by computed distance.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.IProgressListener;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.utility.LongTimeTask;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.mek.SEARCHCONDITION;
import com.meltadex.mek.wrapperOFTENINFO;
import com.meltadex.mek.wrapperPOI;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/** POI搜索。
 * 
 * 提供同步搜索和后台异步搜索。
 */
class PoiSearcher
{
	/** 区域代码。 */
	private int searchArea = 0;
	
	/** 工作类。 */
	protected LongTimeTask mWorker;
	
	/** 可否请求搜索。 */
	protected boolean mCanRequestSearch = true;
	
	/** 进度监听器。 */
	private IProgressListener listener;
	
	/** 搜索后是否计算与车标的距离。 */
	private boolean needCalculateDistance = false;
	/**
	 * When true, search() overwrites lDistance on every hit with its distance from the car
	 * position, except for searches with nSearchType 4, which all three searchByAround overloads
	 * use.
	 */
	public void IsNeedCalculateDis(boolean needDis)
	{
		needCalculateDistance = needDis;
	}
	
	/**
	 * The listener may be null; every notify method checks for null before calling it.
	 */
	public void setListener(IProgressListener listener)
	{
		this.listener = listener;
	}
	
	/** 搜索条件。 */
	private final SEARCHCONDITION searchCondition = new SEARCHCONDITION();
	
	/** POI搜索结果容器。 */
	private final wrapperPOI poiWrapper = new wrapperPOI();
	
	/** 收藏夹和历史记录容器。 */
	private final wrapperOFTENINFO favoriteWrapper = new wrapperOFTENINFO();
	
	/** 按条件搜索，无结果时返回NULL。
	 * 
	 * 搜索结束后释放搜索引擎中的POI。
	 * 
	 * @param condition
	 * 			搜索条件
	 * 
	 * @return
	 * 			搜索结果
	 */
	private POI[] search(SEARCHCONDITION condition)
	{
		POI[] result = null;
		
		if (condition != null)
		{
			// Flag 0 is set before the engine search and flag 1 after it, on both the hit and
			// no-hit paths, so the engine is always left at 1 when search() returns.
			MapEngine.MEK_SetSearchFlag(0);
			
			result = null;
			// The first call takes the condition and returns the hit count; only when it is above
			// zero does the second call fill poiWrapper with the hits.
			int count = MapEngine.MEK_SearchPOI(condition);
			if (count > 0)
			{
				// 搜索POI
				MapEngine.MEK_SearchPOI(poiWrapper);
				
				// 获得搜索结果
				result = poiWrapper.pois;
				
				// result is the wrapper's own pois array, so the distances below are written into
				// that array; the loop runs up to count, so it needs the array to hold at least
				// count entries.
				if(needCalculateDistance && condition.nSearchType != 4)
				{
					// 计算距离
					GaoCoordinate center = new GaoCoordinate(0,0);
					// getCarCenter fills the zeroed coordinate in place, and that point is the
					// origin for every distance computed below.
					MapObject.getObject().getCarCenter(center); // 以车标位置为中心
					for (int i=0; i<count; i++)
					{
						result[i].lDistance = MapEngine.MEK_CalcDistance(
								center.getLongitude(), center.getLatitude(),
								result[i].lLon, result[i].lLat);
					}
				}
			}
			
			// Runs whether or not anything was found, so the engine's POI buffer is released after
			// every search; a zero or negative count returns null.
			MapEngine.MEK_SetSearchFlag(1);
			MapEngine.MEK_FreeAllPOI(0);
		}
		
		return result;
	}
	
	/** 取消当前搜索。
	 * 
	 * @return
	 * 			成功性
	 */
	public boolean cancel()
	{
		// Sets the same engine flag value that search() leaves when it ends; the return value is
		// always true.
		MapEngine.MEK_SetSearchFlag(1);
		return true;
	}
	
	/** 设置搜索区域。
	 * 
	 * @param admincode
	 * 			行政区域代码
	 * 
	 * @return
	 * 			成功性
	 */
	public boolean setSearchArea(int admincode)
	{
		// No range check is made; the code is only stored and copied into lAdminCode by the mixed,
		// keyword, spell, address and cross searches, while the around searches use the admin code
		// of their center instead.
		searchArea = admincode;
		return true;
	}
	
	/** 获取搜索区域。
	 * 
	 * @return
	 * 			行政区域代码
	 */
	public int getSearchArea()
	{
		return searchArea;
	}
	
	/** 混合搜索。
	 * 
	 * @param keyword
	 * 			搜索关键字
	 * 
	 * @return
	 * 			搜索结果
	 */
	public POI[] searchByMixed(String keyword)
	{
		SEARCHCONDITION condition = searchCondition;
		// zero() clears whatever the previous search left in the shared condition, so fields such
		// as nClassType or lAroundRange do not carry over. A null keyword gives a null szKeyWord.
		condition.zero();
		condition.lAdminCode = searchArea;
		condition.nSearchType = 8;
		condition.szKeyWord = convertToBytes(keyword);

		return search(condition);
	}
	
	public boolean requestSearchByMixed(String keyword)
	{
		// Refused, returning false, while this searcher is busy or any other user holds the
		// app-wide engine lock. Both are taken before notifyWillStart, so a new request made from
		// inside onWillStart is refused too.
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			// A fresh LongTimeTask is made for each request; mWorker keeps only the newest one.
			mWorker = new LongTimeTask();
			mWorker.execute(new MixedSearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** 关键字搜索。
	 * 
	 * @param keyword
	 * 			搜索关键字
	 * 
	 * @return
	 * 			搜索结果
	 */
	public POI[] searchByKeyword(String keyword)
	{
		SEARCHCONDITION condition = searchCondition;
		condition.zero();
		condition.lAdminCode = searchArea;
		condition.nSearchType = 0;
		condition.szKeyWord = convertToBytes(keyword);

		return search(condition);
	}
	
	public boolean requestSearchByKeyword(String keyword)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new KeywordSearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** 拼音搜索。
	 * 
	 * @param pyCode
	 * 			拼音
	 * 
	 * @return
	 * 			搜索结果
	 */
	public POI[] searchBySpell(String pyCode)
	{
		SEARCHCONDITION condition = searchCondition;
		condition.zero();
		condition.lAdminCode = searchArea;
		condition.nSearchType = 2;
		condition.szKeyWord = convertToBytes(pyCode);
		
		return search(condition);
	}
	
	public boolean requestSearchBySpell(String keyword)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new SpellSearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** 地址搜索。
	 * 
	 * @param addr
	 * 			地址
	 * 
	 * @return
	 * 			搜索结果
	 */
	public POI[] searchByAddress(String addr)
	{
		SEARCHCONDITION condition = searchCondition;
		condition.zero();
		
		// 确保设为0
		condition.lRoadId = 0;
		
		condition.lAdminCode = searchArea;
		condition.nSearchType = 6;
		condition.szKeyWord = convertToBytes(addr);
		
		return search(condition);
	}
	
	public boolean requestSearchByAddress(String keyword)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new AddressSearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** 路口搜索。
	 * 
	 * @param keyword
	 * 			关键字
	 * 
	 * @return
	 * 			搜索结果
	 */
	public POI[] searchByCross(String keyword)
	{
		SEARCHCONDITION condition = searchCondition;
		condition.zero();
		condition.lAdminCode = searchArea;
		condition.nSearchType = 0;
		// Same search type as searchByKeyword; the only difference is the fixed class type 800.
		condition.nClassType = 800;
		condition.szKeyWord = convertToBytes(keyword);
		
		return search(condition);
	}
	
	public boolean requestSearchByCross(String keyword)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new CrossSearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** 周边搜索。
	 * 
	 * @param center
	 * 			中心经纬度
	 * @param searchKey
	 * 			搜索关键字
	 * @param classCode
	 * 			类型（未使用）
	 * @param range
	 * 			搜索范围
	 * @param cycle
	 * 			无结果时是否扩大范围循环搜索
	 * 
	 * @return
	 * 			找到的POI
	 */
	public POI[] searchByAround(GaoCoordinate center, String searchKey, int classCode, int range, boolean cycle)
	{
		POI[] result = null;
		
		// 当前区域
		int admincode = MapEngine.MEK_GetAdmincode(center.getLongitude(), center.getLatitude());
		// Admin codes below 10000 skip the search entirely and return null.
		if (admincode >= 10000)
		{
			SEARCHCONDITION condition = searchCondition;
			condition.zero();
			condition.lAdminCode = admincode;
			condition.lLon = center.getLongitude();
			condition.lLat = center.getLatitude();
			condition.lAroundRange = range;
			condition.nSearchType = 4;
			condition.szKeyWord = convertToBytes(searchKey);
			
			// A do-while, so at least one search always runs. With range 3000 and cycle true, the
			// searches run at 3000, 4000, 5000 and so on until a hit or until the range passes
			// 10000000; with cycle false only the 3000 search runs. The range is raised by 1000
			// even after a successful search.
			do
			{
				result = search(condition);
				condition.lAroundRange = condition.lAroundRange + 1000;
			} while (condition.lAroundRange <= 10000000 && cycle && result == null);
		}
		
		return result;
	}
	
	public boolean requestSearchByAround(GaoCoordinate center, String searchKey, int classCode, int range, boolean cycle)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new AroundSearchTask(this, center, searchKey, classCode, range, cycle));
			return true;
		} else
			return false;
	}
	
	/** 周边搜索。
	 * 
	 * @param center
	 * 			中心经纬度
	 * @param iBigCode
	 * 			大类代号（未使用）
	 * @param iMiddleCode
	 * 			中类代号，作为搜索类型
	 * @param iSmallCode
	 * 			小类代号（未使用）
	 * @param range
	 * 			搜索范围
	 * @param cycle
	 * 			无结果时是否扩大范围循环搜索
	 * 
	 * @return
	 * 			找到的POI
	 */
	public POI[] searchByAround(GaoCoordinate center, int iBigCode, int iMiddleCode, int iSmallCode, int range, boolean cycle)
	{
		POI[] result = null;
		
		// 当前区域
		int admincode = MapEngine.MEK_GetAdmincode(center.getLongitude(), center.getLatitude());
		if (admincode >= 10000)
		{
			SEARCHCONDITION condition = searchCondition;
			condition.zero();
			condition.lAdminCode = admincode;
			condition.lLon = center.getLongitude();
			condition.lLat = center.getLatitude();
			condition.lAroundRange = range;
			condition.nSearchType = 4;
			// The middle class code is narrowed to short, so values outside the short range wrap;
			// iBigCode and iSmallCode are not read.
			condition.nClassType = (short)iMiddleCode;

			do
			{
				result = search(condition);
				condition.lAroundRange = condition.lAroundRange + 1000;
			} while (condition.lAroundRange <= 10000000 && cycle && result == null);
		}
		
		return result;
	}
	
	public boolean requestSearchByAround(GaoCoordinate center, int iBigCode, int iMiddleCode, int iSmallCode, int range, boolean cycle)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new AroundTypeSearchTask(this, center, iBigCode, iMiddleCode, iSmallCode, range, cycle));
			return true;
		} else
			return false;
	}
	
	/** 周边搜索。
	 * 
	 * @param center
	 * 			中心经纬度
	 * @param iBigCode
	 * 			大类代号（未使用）
	 * @param iMiddleCode
	 * 			中类代号，作为搜索类型
	 * @param searchKey
	 * 			搜索关键字
	 * @param classCode
	 * 			类型（未使用）
	 * @param range
	 * 			搜索范围
	 * @param cycle
	 * 			无结果时是否扩大范围循环搜索
	 * 
	 * @return
	 * 			找到的POI
	 */
	public POI[] searchByAround(GaoCoordinate center, int iBigCode, int iMiddleCode, String searchKey, int classCode, int range, boolean cycle)
	{
		POI[] result = null;
		
		// 当前区域
		int admincode = MapEngine.MEK_GetAdmincode(center.getLongitude(), center.getLatitude());
		if (admincode >= 10000)
		{
			SEARCHCONDITION condition = searchCondition;
			condition.zero();
			condition.lAdminCode = admincode;
			condition.lLon = center.getLongitude();
			condition.lLat = center.getLatitude();
			condition.lAroundRange = range;
			// lRoadId depends on the app language: 0 when getSystemLanguage() returns 1, and 8
			// otherwise.
			if(App.getApp().getSystemLanguage() == 1)
			{
				condition.lRoadId = 0;
			}
			else
			{
				condition.lRoadId = 8;
			}
			condition.nSearchType = 4;
			condition.nClassType = (short)iMiddleCode;
			condition.szKeyWord = convertToBytes(searchKey);
			
			do
			{
				result = search(condition);
				condition.lAroundRange = condition.lAroundRange + 1000;
			} while (condition.lAroundRange <= 10000000 && cycle && result == null);
		}
		
		return result;
	}
	
	public boolean requestSearchByAround(GaoCoordinate center, int iBigCode, int iMiddleCode, String searchKey, int classCode, int range, boolean cycle)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new AroundNameSearchTask(this, center, iBigCode, iMiddleCode, searchKey, classCode, range, cycle));
			return true;
		} else
			return false;
	}
	
	/** 从收藏夹中获取。
	 * 
	 * @param flag
	 * 			未使用
	 * 
	 * @return
	 * 			POI列表
	 */
	public POI[] searchByFavorite(int flag)
	{
		// The same favoriteWrapper serves both favorites (5) and history (7); flag is ignored.
		final int count = MapEngine.MEK_GetFavorite(favoriteWrapper, 5);
		if (count > 0)
		{
			// The result size comes from the wrapper array length, not from count, and each
			// element is the stPOI held by the wrapper entry.
			final int length = favoriteWrapper.wrapper.length;
			POI[] result = new POI[length];
			for (int i=0; i<length; i++)
				result[i] = favoriteWrapper.wrapper[i].stPOI;
			
			return result;
		}
		
		return null;
	}
	
	public boolean requestSearchByFavorite(int keyword)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new FavoriteSearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** 从历史中获取。 */
	public POI[] searchByHistory(int flag)
	{
		// Same as searchByFavorite except that it passes 7; zero or a negative count returns null.
		final int count = MapEngine.MEK_GetFavorite(favoriteWrapper, 7);
		if (count > 0)
		{
			final int length = favoriteWrapper.wrapper.length;
			POI[] result = new POI[length];
			for (int i=0; i<length; i++)
				result[i] = favoriteWrapper.wrapper[i].stPOI;
			
			return result;
		}
		
		return null;
	}
	
	public boolean requestSearchByHistory(int keyword)
	{
		if (mCanRequestSearch && !App.getApp().mMEKMutexLock)
		{
			App.getApp().mMEKMutexLock = true;
			mCanRequestSearch = false;
			notifyWillStart();
			mWorker = new LongTimeTask();
			mWorker.execute(new HistorySearchTask(this, keyword));
			return true;
		} else
			return false;
	}
	
	/** POI数组按名称排序。 */
	public POI[] sortByName(POI[] pois, String keyword)
	{
		// Sorts the given array in place and returns the same array; keyword is not used.
		Arrays.sort(pois, new NameComparator(this));
		return pois;
	}
	
	/** POI数组按距离排序。 */
	public POI[] sortByDistance(POI[] in, GaoCoordinate pos)
	{
		final int x = pos.getLongitude();
		final int y = pos.getLatitude();
		// Every element's lDistance is overwritten with its distance from pos before the ascending
		// sort, so earlier values such as the car distance from search() are replaced.
		for (POI poi : in)
			poi.lDistance = MapEngine.MEK_CalcDistance(x, y, poi.lLon, poi.lLat);
		
		Arrays.sort(in, new DistanceComparator(this));
		return in;
	}
	
	/** 字符串转字节数组（GBK编码）。
	 * 
	 * @param keyword
	 * 			转换对象
	 * 
	 * @return
	 * 			转换结果
	 */
	public static byte[] convertToBytes(String keyword)
	{
		byte[] ret = null;
		if (keyword != null)
		{
			ret = null;
			try
			{
				// A null keyword, or a missing GBK charset, gives null instead of an exception.
				ret = keyword.getBytes("GBK");
			} catch (UnsupportedEncodingException e)
			{
			}
		}
		return ret;
	}
	
	/** 字节数组转字符串（GBK编码，截止到第一个0字节）。
	 * 
	 * @param keyword
	 * 			转换对象
	 * 
	 * @return
	 * 			转换结果
	 */
	public static String convertToString(byte[] keyword)
	{
		String ret = null;
		
		try
		{
			int len = 0;
			// Counts bytes up to the first zero. For example {0x41, 0x42, 0, 0x43} gives len 2 and
			// the string "AB"; an array with no zero is decoded whole.
			for (byte b : keyword)
			{
				if (b != 0)
					len = len + 1;
				else
					break;
			}
			ret = new String(keyword, 0, len, "GBK");
		} catch (UnsupportedEncodingException e)
		{
		}
		
		return ret;
	}
	
	protected void doFinish(Object result)
	{
		// Both busy flags are cleared before the listener runs, so onFinish can start the next
		// request at once. A null result means no hits.
		mCanRequestSearch = true;
		App.getApp().mMEKMutexLock = false;
		if (listener != null)
			listener.onFinish((POI[]) result);
	}
	
	protected void doProgressUpdate(int progress)
	{
		// Only the step value reaches the listener; the total from the task callback is dropped.
		if (listener != null)
			listener.onProgressUpdate(progress);
	}
	
	protected void notifyWillStart()
	{
		if (listener != null)
			listener.onWillStart();
	}
}
