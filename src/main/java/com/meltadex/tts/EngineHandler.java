/*
 * Delivers PcmTtsEngine outcomes on the looper it was given, turning message codes into listener
 * calls.
 */
package com.meltadex.tts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EngineHandler extends Handler {
	final PcmTtsEngine engine;

	EngineHandler(PcmTtsEngine engine, Looper looper) {
		super(looper);

		this.engine = engine;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes 0 and 5 both call onParseError, 1 calls onPlayError and 4 calls onCompleted. Any
		// other code, or a null listener, is ignored.
		switch(msg.what) {
		case 0:
			if (engine.listener != null) {
				engine.listener.onParseError(engine.errorMessage);
			}

			break;
		case 1:
			if (engine.listener != null) {
				engine.listener.onPlayError(engine.errorMessage);
			}

			break;
		case 4:
			if (engine.listener != null) {
				engine.listener.onCompleted();
			}

			break;
		case 5:
			if (engine.listener != null) {
				engine.listener.onParseError(engine.errorMessage);
			}

			break;
		}
	}
}
