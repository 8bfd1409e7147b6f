/*
 * Activity that opens the platform speech recognizer as soon as it is created and closes once
 * recognition returns. It asks for free-form speech with up to 10 results. On success it hands the
 * recognized strings to the listener kept by GoogleVoiceSearchService, so that listener should be
 * set before this activity starts.
 */
package com.autonavi.xmgd.middleware.voicesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.autonavi.xmgd.middleware.app.App;

import java.util.ArrayList;

public final class GoogleVoiceSearch extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 直接调用谷歌语音进行搜索
		if (!startVoiceRecognition()) {
			finish();
		}
	}

	// 调用谷歌语音搜索
	private boolean startVoiceRecognition() {
		try {
			Intent intent = new Intent(
					"android.speech.action.RECOGNIZE_SPEECH");
			intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
			intent.putExtra("android.speech.extra.MAX_RESULTS", 10);
			startActivityForResult(intent, 1234);
		} catch (Exception e) {
			// If no activity can handle the recognition intent, startActivityForResult throws; the
			// toast reports it and onCreate then finishes this activity.
			App.getApp().showToast("该设备不支持谷歌语音搜索！");
			return false;
		}
		return true;
	}

	// 待谷歌语音返回文字结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra("android.speech.extra.RESULTS");
			IVoiceSearch.IVoiceSearchResult resultListener = GoogleVoiceSearchService
					.getService().getResultListener();

			if (resultListener != null)
				resultListener.onReceiveResult(matches.iterator());
		}
		// finish runs for every result, including cancellation, so this activity never stays open
		// after recognition.
		finish();

		super.onActivityResult(requestCode, resultCode, data);
	}

}
