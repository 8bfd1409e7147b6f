/*
 * Adapts the class-code around search to LongTimeTask: the stored center, class codes, range and
 * cycle flag go to the six-argument searchByAround, and onFinish passes the result to doFinish so
 * the busy flags are released.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**周边搜索任务。*/
class AroundTypeSearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	private final GaoCoordinate mCenter;
	/**
	 * Only mMiddleCode affects the search, as the class type; the big and small codes are passed
	 * on but not read.
	 */
	private final int mBigCode, mMiddleCode, mSmallCode, mRange;
	private final boolean mCycle;
	
	AroundTypeSearchTask(PoiSearcher searcher, GaoCoordinate center, int big, int middle, int small, int range, boolean cycle)
	{
		mSearcher = searcher;
		mCenter = center;
		mBigCode = big;
		mMiddleCode = middle;
		mSmallCode = small;
		mRange = range;
		mCycle = cycle;
	}
	
	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchByAround(mCenter, mBigCode, mMiddleCode, mSmallCode, mRange, mCycle);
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
	
	/**
	 * Only onFinish calls back into the searcher; these two hooks do nothing.
	 */
	@Override
	public void onPreExecute() { }

	@Override
	public void onCancelled() { }
}
