/*
 * Adapts a cross search to LongTimeTask: doLongTimeTask runs searchByCross, a keyword search fixed
 * to class type 800, and onFinish passes the result to doFinish so the flags are released.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**POI路口搜索任务。*/
class CrossSearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	private final String mKeyword;
	
	CrossSearchTask(PoiSearcher searcher, String keyword)
	{
		mSearcher = searcher;
		mKeyword = keyword;
	}
	
	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchByCross(mKeyword);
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
