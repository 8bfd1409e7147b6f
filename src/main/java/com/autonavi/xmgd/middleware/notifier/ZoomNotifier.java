/*
 * Reports the junction close-up. The payload is an Integer: 0 hidden, 1 shown, 2 resized,
 * 3 updated.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class ZoomNotifier extends Notifier {

	private static ZoomNotifier instance = null;

	public synchronized static ZoomNotifier getNotifier() {
		if (instance == null) {
			instance = new ZoomNotifier();
		}
		return instance;
	}

	private ZoomNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
