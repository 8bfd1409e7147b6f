/*
 * Adapts history lookup to LongTimeTask: doLongTimeTask calls searchByHistory with the stored int,
 * which that method ignores, and onFinish passes the POI array or null to doFinish to release the
 * busy flags.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**获取历史数据任务。*/
class HistorySearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	private final int keyword;
	
	HistorySearchTask(PoiSearcher searcher, int keyword)
	{
		mSearcher = searcher;
		this.keyword = keyword;
	}
	
	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchByHistory(keyword);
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
