/*
 * Declares an empty marker type that IVoiceGO extends, giving result listeners a common supertype.
 */
package com.prilaren.VR_Demo.voicego;

public interface IRequestActivity {
}
