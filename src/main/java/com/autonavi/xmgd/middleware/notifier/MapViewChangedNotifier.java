/*
 * Tells listeners that the map view changed size or mode. The payload is the MapObject.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class MapViewChangedNotifier extends Notifier {

	private static MapViewChangedNotifier instance = null;

	public synchronized static MapViewChangedNotifier getNotifier() {
		if (instance == null) {
			instance = new MapViewChangedNotifier();
		}
		return instance;
	}

	private MapViewChangedNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
