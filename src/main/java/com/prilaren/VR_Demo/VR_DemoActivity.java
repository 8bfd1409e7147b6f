/*
 * Shows a speak button whose tap passes a fixed search URL and domain to FeatureRecord.launch,
 * with the VoiceSearch built in onCreate as the feature listener. VoiceSearch later posts the
 * server's reply to the main-thread handler. The inner VoiceGo callback then parses the reply's
 * nbest array into the vrlist text view.
 */
package com.prilaren.VR_Demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.prilaren.VR_Demo.voicego.IVoiceGO;
import com.prilaren.VR_Demo.voicego.http.VoiceSearch;
import com.prilaren.vogo.FeatureRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VR_DemoActivity extends Activity {
    /**
     * Bound to the main looper so callbacks that VoiceSearch's worker thread posts here run on the
     * thread that may touch views.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());	
    private VoiceSearch mVoiceSearch;
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceGo vc = new VoiceGo();
    	// The listener is created before setContentView, and startVoiceRecorder returns early
    	// while it is still null.
    	mVoiceSearch = new VoiceSearch(this, vc, mHandler);
        setContentView(R.layout.google_voice_search);
		Button btn = (Button)findViewById(R.id.btn_speak);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {				
				startVoiceRecorder("http://voice.example/SHPOI/search.php",
				"ShangHaiPOI");
			}
		});
    }
   
    public void startVoiceRecorder(String url, String domain) {
		if (url == null || domain == null || mVoiceSearch == null) return;
		// This two-element array travels as the opaque input object;
		// VoiceSearch.onStart2GetFeature reads index 0 as the URL and index 1 as the domain.
		String[] oExt = new String[2];
		oExt[0] = url;
		oExt[1] = domain;
		
		FeatureRecord.launch(this, mVoiceSearch, VoiceSearch.MAX_LENGTH, VoiceSearch.EPD_START, VoiceSearch.EPD_END, oExt);
	}

    class VoiceGo implements IVoiceGO {

		@Override
		public void processResult(String result) {

			String title = "";
			String nbestText = "";				
			TextView tv = (TextView)findViewById(R.id.vrlist);
			try {
				
				JSONObject Oresult= new JSONObject(result);				
				JSONArray jarry = Oresult.getJSONArray("nbest");					
				int len = jarry.length();

				for (int i = 0; i < len; ++i) {

					// Each candidate goes on its own line; for nbest ["a","b"] the view shows an
					// empty first line, then a, then b.
					nbestText += jarry.getString(i) + "\n";
				}
			} catch (JSONException e) {
				
				// A reply that is not JSON, or that lacks an nbest array, lands here, and the raw
				// text is shown instead.
				nbestText = "Something is wrong in IR : " + result + "\n";
			}
			
			tv.setText(title + "\n" + nbestText);	
		}
    }
}
