/*
 * Adapts a spell search to LongTimeTask: doLongTimeTask runs searchBySpell with the stored pinyin
 * string, and onFinish passes the result to doFinish so the busy flags are released and the
 * listener gets the hits.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.utility.LongTimeTask;

/**POI拼音搜索任务。*/
class SpellSearchTask implements LongTimeTask.ILongTimeTask
{
	final PoiSearcher mSearcher;
	private final String mKeyword;
	
	SpellSearchTask(PoiSearcher searcher, String keyword)
	{
		mSearcher = searcher;
		mKeyword = keyword;
	}
	
	@Override
	public Object doLongTimeTask()
	{
		return mSearcher.searchBySpell(mKeyword);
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
