/*
 * Tells listeners that the map centre moved. The payload is an Integer cause: 0 the map went back
 * to the car, 1 the user moved the map, 2 the map was located to a position.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class MapCenterChangedNotifier extends Notifier {

	private static MapCenterChangedNotifier instance = null;

	public synchronized static MapCenterChangedNotifier getNotifier() {
		if (instance == null) {
			instance = new MapCenterChangedNotifier();
		}
		return instance;
	}

	private MapCenterChangedNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
