/*
 * Singleton that starts GoogleVoiceSearch and holds the caller's result listener until that
 * activity fetches it through getResultListener. A null context or listener is ignored and keeps
 * any earlier listener.
 */
package com.autonavi.xmgd.voicesearch;

import android.content.Context;
import android.content.Intent;

import com.autonavi.xmgd.middleware.voicesearch.IVoiceSearch;

public final class GoogleVoiceSearchService implements IVoiceSearch 
{
	private static GoogleVoiceSearchService gss;
	
	private IVoiceSearchResult listener;
	
	public static GoogleVoiceSearchService getService ()
	{
		if ( null == gss ) {
			gss = new GoogleVoiceSearchService();
		}
		
		return gss;
	}
	
	private GoogleVoiceSearchService ()
	{	
	}

	@Override
	public void startVoiceSearch(Context context,
			IVoiceSearchResult listener) 
	{
		if ( null == context || null == listener ) {
			return ;
		}
		
		this.listener = listener;
		context.startActivity(new Intent(context,GoogleVoiceSearch.class));
	}
	
	public IVoiceSearchResult getResultListener () {
		return listener;
	}

	
}
