/*
 * Adapts a mixed search to LongTimeTask: doLongTimeTask runs the searcher's blocking searchByMixed
 * with the stored keyword, and onFinish passes the result to doFinish, which releases the busy
 * flags and notifies the listener.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**混合搜索任务。*/
class MixedSearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	private final String mKeyword;
	
	MixedSearchTask(PoiSearcher searcher, String keyword)
	{
		mSearcher = searcher;
		mKeyword = keyword;
	}

	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchByMixed(mKeyword);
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
