/*
 * Reports the whole-route view. The payload is an Integer: 0 hidden, 1 shown, 2 redraw.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class WholeViewNotifier extends Notifier {

	private static WholeViewNotifier instance = null;

	public synchronized static WholeViewNotifier getNotifier() {
		if (instance == null) {
			instance = new WholeViewNotifier();
		}
		return instance;
	}

	private WholeViewNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
