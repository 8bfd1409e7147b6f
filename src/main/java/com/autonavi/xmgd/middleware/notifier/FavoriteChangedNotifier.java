/*
 * Reports changes of the saved favourite and history lists. The payload is a NotifierParam: mType 0
 * favourites, 1 history; mObject the change in count.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class FavoriteChangedNotifier extends Notifier {

	private static FavoriteChangedNotifier instance = null;

	public synchronized static FavoriteChangedNotifier getNotifier() {
		if (instance == null) {
			instance = new FavoriteChangedNotifier();
		}
		return instance;
	}

	private FavoriteChangedNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
