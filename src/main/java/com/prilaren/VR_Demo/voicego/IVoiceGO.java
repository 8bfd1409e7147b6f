package com.prilaren.VR_Demo.voicego;

// VoiceGO voice search uses the interface to process results.
public interface IVoiceGO extends IRequestActivity {
	
	public void processResult(String result);
}
