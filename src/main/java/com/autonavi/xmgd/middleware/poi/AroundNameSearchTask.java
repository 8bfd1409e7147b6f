/*
 * Adapts the combined around search to LongTimeTask, which filters by both middle class code and
 * keyword: doLongTimeTask calls the seven-argument searchByAround, whose road id also depends on
 * the app language, and onFinish passes the result to doFinish so the busy flags are released.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**周边搜索任务。*/
class AroundNameSearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	private final GaoCoordinate mCenter;
	/**
	 * mMiddleCode becomes the class type; mBigCode and mClassCode are passed on but not read by
	 * the search.
	 */
	private final int mBigCode, mMiddleCode, mClassCode, mRange;
	private final String mKeyword;
	private final boolean mCycle;
	
	AroundNameSearchTask(PoiSearcher searcher, GaoCoordinate center, int big, int middle, String keyword,
			int classCode, int range, boolean cycle)
	{
		mSearcher = searcher;
		mCenter = center;
		mBigCode = big;
		mMiddleCode = middle;
		mKeyword = keyword;
		mClassCode = classCode;
		mRange = range;
		mCycle = cycle;
	}
	
	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchByAround(mCenter, mBigCode, mMiddleCode, mKeyword, mClassCode, mRange, mCycle);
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
