/*
 * Stand-in for the crash reporter (com.meltadex.acra.AutoNaviCrashReport): keeps the custom
 * data (key -> value) that would go into every crash report; a later value replaces an earlier
 * one under the same key.
 */
package com.meltadex.acra;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AutoNaviCrashReport {
	private static final Map<String, String> customData = new LinkedHashMap<String, String>();

	private AutoNaviCrashReport() {
	}

	public static synchronized void AddCustomData(String key, String value) {
		customData.put(key, value);
	}
}
