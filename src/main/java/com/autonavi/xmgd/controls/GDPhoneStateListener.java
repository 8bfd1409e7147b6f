/*
 * Reacts to telephony call-state changes: ringing or off-hook stops any current TTS speech and
 * sets the shared Global.isPhoneCalling flag, while idle clears it, so other code can check
 * whether a call is under way.
 */
package com.autonavi.xmgd.controls;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.autonavi.xmgd.global.Global;
import com.meltadex.tts.TtsService;

/**
 * Tracks the phone call state and silences speech output during calls.
 */
public class GDPhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			{
				// stop any ongoing speech while a call is active
				TtsService tts = TtsService.getService();
				if (tts != null)
					tts.stop();
				Global.isPhoneCalling = true;
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			{
				Global.isPhoneCalling = false;
			}
			break;
		default:
			break;
		}
	}
}
