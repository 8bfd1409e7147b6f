/*
 * Backs PrilarenVoiceSearchService. startVoiceRecorder keeps the latest listener, builds a
 * VoiceSearch on the given context (which the cast requires to be an Activity) and launches
 * FeatureRecord with the URL and domain. processResult, the IVoiceGO callback, forwards text to
 * that listener.
 */
package com.autonavi.xmgd.voicesearch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.VR_Demo.voicego.IVoiceGO;
import com.prilaren.VR_Demo.voicego.http.VoiceSearch;
import com.prilaren.vogo.FeatureRecord;

public class PrilarenVoice implements IVoiceGO ,PrilarenVoiceSearchService.IVoiceInner{
	
	private Context 				mContext;
	
	private PrilarenVoiceSearchService.IVoiceSearchListener 	mListener;
	
	private VoiceSearch 			mVoiceSearch;

	@Override
	public void processResult(String voiceResult) {
		mListener.onReceiveResult(voiceResult);
	}

	@Override
	public void startVoiceRecorder(Context context, String url,
			String domain, PrilarenVoiceSearchService.IVoiceSearchListener listener) {
		if ( url == null || domain == null ) {
			return ;
		}
		mListener = listener;
		// Rebuilt only when the context changes, so repeat searches from one activity reuse it.
		if ( mVoiceSearch == null || mContext != context ) {
			mContext = context;
			mVoiceSearch = new VoiceSearch((Activity) mContext, this, new Handler(Looper.getMainLooper()));
		}
		if ( mVoiceSearch == null ) {
			return;
		}
		String[] servers = {url,domain};
		FeatureRecord.launch(context , mVoiceSearch, VoiceSearch.MAX_LENGTH, VoiceSearch.EPD_START , VoiceSearch.EPD_END,servers);
	}
}
