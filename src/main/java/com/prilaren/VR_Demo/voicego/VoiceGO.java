/*
 * Holds shared constants for speech-to-text exchanges: a return code, plus the key names for user
 * id, text id, recognition domain and original form text.
 */
package com.prilaren.VR_Demo.voicego;

// VoiceGO use some global variables in the class.
public class VoiceGO {

	public static final int STT_RETURN_OK				= 257;
	public static final String STT_UID                  = "user_id_of_stt";
	public static final String STT_TEXT_ID              = "text_id_of_stt";
	public static final String STT_DOMAIN               = "recognize_domain_of_stt";
	public static final String STT_ORIGINAL_TEXT		= "original_text_in_form";
}
