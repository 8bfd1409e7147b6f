/*
 * Activity that starts the platform speech recognizer as soon as it is created, asking for up to
 * 10 free-form phrases. It passes an iterator over the recognized phrases to the listener held by
 * GoogleVoiceSearchService.
 */
package com.autonavi.xmgd.voicesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.util.ArrayList;

public class GoogleVoiceSearch  extends Activity implements View.OnClickListener{
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startVoiceRecognitionActivity();
    }

	@Override
	public void onClick(View v) {
	     if (v.getId() == R.id.btn_speak) {
             startVoiceRecognitionActivity();
         }
	}
	
	/**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity() {
    	try {
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        // Specify how many results you want to receive. The results will be
	        // sorted
	        // where the first result is the one with higher confidence.
	        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
	        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    	} catch ( Exception e ) {
    		// With no recognizer available the launch throws, a toast is shown and this activity
    		// stays open.
    		App.getApp().showToast("该机器不支持谷歌语音搜索！");
    	}
        
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
        		&& resultCode == RESULT_OK) {
            // Hand the recognized phrases to the registered listener
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Relies on startVoiceSearch having stored a listener before this activity was
            // launched.
            GoogleVoiceSearchService.getService().getResultListener()
            			.onReceiveResult(matches.iterator());
        }
        // Runs for every result, including cancel, so the screen closes after recognition whatever
        // the outcome.
        finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
