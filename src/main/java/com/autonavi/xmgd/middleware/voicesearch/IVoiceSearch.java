/*
 * Contract for starting a voice search whose recognized keywords reach a callback as an iterator.
 */
package com.autonavi.xmgd.middleware.voicesearch;

import android.content.Context;

import java.util.Iterator;

public interface IVoiceSearch {
	
	public interface IVoiceSearchResult {
		public void onReceiveResult(Iterator<String> KeywordList);
	}

	void startVoiceSearch(Context context, IVoiceSearchResult resultListener);
}
