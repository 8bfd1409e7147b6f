/*
 * Reports the route. The payload is a NotifierParam: mType 0 cleared, 1 planning, 2 planned (the
 * PathObject in mObject).
 */
package com.autonavi.xmgd.middleware.notifier;

public final class RouteNotifier extends Notifier {

	private static RouteNotifier instance = null;

	public synchronized static RouteNotifier getNotifier() {
		if (instance == null) {
			instance = new RouteNotifier();
		}
		return instance;
	}

	private RouteNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
