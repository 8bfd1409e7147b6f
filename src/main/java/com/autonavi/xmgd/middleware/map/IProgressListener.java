/*
 * Progress of a long task (route planning, POI search): onWillStart before it runs,
 * onProgressUpdate with a percentage while it runs, onFinish with its result (a PathInfo or a
 * POI[], or null when it failed).
 */
package com.autonavi.xmgd.middleware.map;

public interface IProgressListener {
	void onWillStart();

	void onProgressUpdate(int progress);

	void onFinish(Object result);
}
