/*
 * Reports mock and real navigation. The payload is a NotifierParam whose mObject is the navigator
 * (or its data): mType 0 started, 1 stopped, 2 running (NavigateInfo), 3 completed, 4 before and
 * 5 after a leeway replan (PathInfo or null), 7 paused, 8 resumed.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class NavigateNotifier extends Notifier {

	private static NavigateNotifier instance = null;

	public synchronized static NavigateNotifier getNotifier() {
		if (instance == null) {
			instance = new NavigateNotifier();
		}
		return instance;
	}

	private NavigateNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
