/*
 * Singleton facade for voice search: getService builds one instance wrapping a PrilarenVoice, and
 * startVoiceRecorder passes straight to it. freeService drops the instance, so the next getService
 * creates a fresh PrilarenVoice. IVoiceSearchListener receives the raw result string.
 */
package com.autonavi.xmgd.voicesearch;

import android.content.Context;

public final class PrilarenVoiceSearchService 
{
	private static PrilarenVoiceSearchService service = null;
	
	private IVoiceInner service_inner = null;
	
	protected interface IVoiceInner 
	{
		public void processResult(String voiceResult);
		public void startVoiceRecorder(Context context,String url,String domain,IVoiceSearchListener listener);
	};
	public interface IVoiceSearchListener 
	{
		public void onReceiveResult(String result);
	};	
	private PrilarenVoiceSearchService()
	{
		service_inner = new PrilarenVoice();
	}
	public static PrilarenVoiceSearchService getService() {
		if ( service == null ) {
			service = new PrilarenVoiceSearchService();
		}
		return service;
	}
	
	public static void freeService() {
		service = null;
	}
	
	public void startVoiceRecorder(Context context,String url,String domain, IVoiceSearchListener listener) {
		service_inner.startVoiceRecorder( context ,url, domain, listener);
	}
}
