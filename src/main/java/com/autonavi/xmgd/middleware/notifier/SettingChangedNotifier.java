/*
 * Reports a changed setting. Setting.putValue triggers it with int[]{key, old value, new value}, and
 * only when the value really changes.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class SettingChangedNotifier extends Notifier {

	private static SettingChangedNotifier instance = null;

	public synchronized static SettingChangedNotifier getNotifier() {
		if (instance == null) {
			instance = new SettingChangedNotifier();
		}
		return instance;
	}

	private SettingChangedNotifier() {
		super();
	}

	@Override
	public void destroy() {
		super.destroy();

		instance = null;
	}
}
