/*
 * Lazily created singleton that stores the caller's result listener and launches the
 * GoogleVoiceSearch activity, which later reads the listener back through the package-private
 * getter.
 */
package com.autonavi.xmgd.middleware.voicesearch;

import android.content.Context;
import android.content.Intent;

public final class GoogleVoiceSearchService implements IVoiceSearch {

	private IVoiceSearchResult resultListener;
	private static GoogleVoiceSearchService instance = null;

	public static GoogleVoiceSearchService getService() {
		if (instance == null)
			instance = new GoogleVoiceSearchService();
		return instance;
	}

	private GoogleVoiceSearchService() {

	}

	@Override
	public void startVoiceSearch(Context context, IVoiceSearchResult listener) {
		// A null context or listener makes the call a no-op and leaves any earlier listener in
		// place.
		if (context == null || listener == null)
			return;

		resultListener = listener;

		Intent intent = new Intent(context, GoogleVoiceSearch.class);
		context.startActivity(intent);
	}

	public void setResultListener(IVoiceSearchResult resultListener) {
		this.resultListener = resultListener;
	}

	IVoiceSearchResult getResultListener() {
		return resultListener;
	}
}
