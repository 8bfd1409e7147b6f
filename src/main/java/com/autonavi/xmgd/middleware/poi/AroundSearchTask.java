/*
 * Adapts the keyword around search to LongTimeTask, holding the center, keyword, class code, range
 * and cycle flag until doLongTimeTask runs searchByAround; onFinish passes the result to doFinish
 * so the busy flags are released and the listener is notified.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**周边搜索任务。*/
class AroundSearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	/**
	 * This is the caller's coordinate object, not a copy, so changing it before the task runs
	 * moves the search center.
	 */
	private final GaoCoordinate mCenter;
	/**
	 * mClassCode is passed on, but that searchByAround overload does not read it.
	 */
	private final int mClassCode, mRange;
	private final String mKeyword;
	private final boolean mCycle;
	
	AroundSearchTask(PoiSearcher searcher, GaoCoordinate center, String keyword, int classCode, int range, boolean cycle)
	{
		mSearcher = searcher;
		mCenter = center;
		mKeyword = keyword;
		mClassCode = classCode;
		mRange = range;
		mCycle = cycle;
	}
	
	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchByAround(mCenter, mKeyword, mClassCode, mRange, mCycle);
	}

	@Override
	public void onFinish(Object result)
	{
		mSearcher.doFinish(result);
	}

	@Override
	public void onProgressUpdate(int step, int total)
	{
		mSearcher.doProgressUpdate(step);
	}
	
	@Override
	public void onPreExecute() { }

	@Override
	public void onCancelled() { }
}
