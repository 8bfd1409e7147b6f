/*
 * Wraps a voice-tag favorite search as a LongTimeTask. The background step runs
 * PoiController.searchFavoriteByVoiceTag. The result and progress are handed back to the
 * controller's doFinish and doProgressUpdate.
 */
package com.autonavi.xmgd.middleware.poi;

import com.autonavi.xmgd.middleware.utility.LongTimeTask;

class PoiSearchTask implements LongTimeTask.ILongTimeTask {

	private final String keyword;
	final PoiController controller;

	PoiSearchTask(PoiController pc, String tag) {
		controller = pc;
		keyword = tag;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public Object doLongTimeTask() {
		return controller.searchFavoriteByVoiceTag(keyword);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinish(Object result) {
		controller.doFinish(result);
	}

	@Override
	public void onProgressUpdate(int curProgress, int total) {
		controller.doProgressUpdate(curProgress);
	}

}
