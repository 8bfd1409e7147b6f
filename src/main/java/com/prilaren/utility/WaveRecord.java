/*
 * Records mono 16-bit PCM at a given rate, and recording starts in the constructor. read blocks
 * until the whole buffer is filled. stop releases the recorder, so the object cannot record again.
 */
package com.prilaren.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

public class WaveRecord 
{
	private static final int REC_INSIDE_BUF_LEN = 500;

	private AudioRecord mRecObj = null;
	
	public WaveRecord( int iSampleRate)
	{
		int andioSource = MediaRecorder.AudioSource.MIC;
		if( Integer.parseInt( Build.VERSION.SDK )  >= 7 )
			andioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;

		// The buffer size in bytes holds 500 ms of audio at 2 bytes per sample: 16000 Hz gives
		// 16000 bytes.
		mRecObj = new AudioRecord(
				andioSource,
				iSampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				2 * iSampleRate * REC_INSIDE_BUF_LEN / 1000 );
        mRecObj.startRecording();            
	}
	
	public void stop()
	{
		mRecObj.stop();
		mRecObj.release();
	}
	
	public boolean read(short[] pcLoseBuf)
	{
		boolean returnVal = true;
		
		 for (int iLoseBufIdx = 0; iLoseBufIdx < pcLoseBuf.length;)
         {
         	int iReadCount = mRecObj.read(
         			pcLoseBuf,
         			iLoseBufIdx,
         			pcLoseBuf.length - iLoseBufIdx );
         	if ( iReadCount < 0 )
         	{
         		// A negative count is an error. The buffer is left partly filled and false is
         		// returned.
         		returnVal = false;
         		break;
         	}
         	
         	iLoseBufIdx += iReadCount;
         }
		
		return returnVal;
	}

}
