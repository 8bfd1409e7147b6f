/*
 * Records speech from the microphone and turns it into recognizer features. launch shows a
 * "speak now" dialog and starts a recording thread that reads 10 ms blocks with WaveRecord and
 * passes them through PcmToFea. The listener hears, on that thread: onStart2GetFeature, then
 * onGetFeature for each piece of features, onStop2Record when recording ends, the remaining
 * features, and onStop2GetFeature last. Recording ends after epdEnd quiet blocks that follow
 * epdStart loud blocks (the end of speech), after maxLen milliseconds, or when the user presses
 * done (reason 0) or cancel (reason -1).
 */
package com.prilaren.vogo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilaren.android.pcmtofea.PcmToFea;
import com.prilaren.utility.Log;
import com.prilaren.utility.WaveRecord;

public class FeatureRecord implements Runnable
{
	public interface OnGetFeatureListener
	{
		public void onStart2GetFeature( Object oExt );
		public void onGetFeature( byte[] byData, boolean bRecordFinished, Object oExt );
		public void onStop2Record( int iReason, Object oExt );
		public void onStop2GetFeature( int iReason, Object oExt );
	}
	
	public static final int STOP_CANCEL = -1;
	public static final int STOP_END = 0;
	
	private static final int BLOCK_MS = 10;
	// Mean absolute amplitude from which a block counts as sound
	private static final int SOUND_LEVEL = 500;
	
	private final Context m_oContext;
	private final OnGetFeatureListener m_oListener;
	private final int m_iMaxLen;
	private final int m_iEpdStart;
	private final int m_iEpdEnd;
	private final Object m_oExt;
	private final Handler m_oMainHdr = new Handler( Looper.getMainLooper() );
	private AlertDialog m_oDialog = null;
	private volatile boolean m_bDone = false;
	private volatile boolean m_bCancel = false;
	
	private FeatureRecord( Context oContext, OnGetFeatureListener oListener, int iMaxLen, int iEpdStart, int iEpdEnd, Object oExt )
	{
		m_oContext = oContext;
		m_oListener = oListener;
		m_iMaxLen = iMaxLen;
		m_iEpdStart = iEpdStart;
		m_iEpdEnd = iEpdEnd;
		m_oExt = oExt;
	}
	
	public static int getAvailSampleRate()
	{
		if ( AudioRecord.getMinBufferSize( PcmToFea.SAMPLE_RATE_16K, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT ) > 0 )
			return PcmToFea.SAMPLE_RATE_16K;
		return PcmToFea.SAMPLE_RATE_8K;
	}
	
	public static void launch( Context oContext, OnGetFeatureListener oListener, int iMaxLen, int iEpdStart, int iEpdEnd, Object oExt )
	{
		FeatureRecord oRec = new FeatureRecord( oContext, oListener, iMaxLen, iEpdStart, iEpdEnd, oExt );
		oRec.showDialog();
		new Thread( oRec ).start();
	}
	
	private void showDialog()
	{
		m_oDialog = new AlertDialog.Builder( m_oContext )
			.setMessage( getString( "recorder_speak_now" ) )
			.setPositiveButton( getString( "done" ), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					m_bDone = true;
				}
			} )
			.setNegativeButton( getString( "cancel" ), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					m_bCancel = true;
				}
			} )
			.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel( DialogInterface dialog ) {
					m_bCancel = true;
				}
			} )
			.create();
		m_oDialog.show();
	}
	
	public void run()
	{
		final int iRate = getAvailSampleRate();
		PcmToFea oFea = PcmToFea.create( iRate );
		if ( oFea == null || oFea.startWaveToFea() < 0 )
		{
			Log.e( "Feature engine for %d Hz fail", iRate );
			finish( "prompt_rec_eng_fail" );
			return;
		}
		
		WaveRecord oWave;
		try
		{
			oWave = new WaveRecord( iRate );
		}
		catch ( RuntimeException e )
		{
			Log.e( "Open microphone fail", e );
			oFea.close();
			finish( "prompt_rec_aud_fail" );
			return;
		}
		
		m_oListener.onStart2GetFeature( m_oExt );
		
		short[] pcm = new short[iRate * BLOCK_MS / 1000];
		int iReason = STOP_END;
		int iLoud = 0;
		int iQuiet = 0;
		boolean bSpeech = false;
		for ( int i = 0; i < m_iMaxLen / BLOCK_MS; ++i )
		{
			if ( m_bCancel )
			{
				iReason = STOP_CANCEL;
				break;
			}
			if ( m_bDone )
				break;
			if ( !oWave.read( pcm ) )
			{
				Log.e( "Read microphone fail" );
				toast( "prompt_rec_aud_fail" );
				iReason = STOP_CANCEL;
				break;
			}
			
			oFea.addSample( pcm );
			passFeature( oFea.getData(), false );
			
			// end point detection
			if ( level( pcm ) >= SOUND_LEVEL )
			{
				iQuiet = 0;
				if ( ++iLoud >= m_iEpdStart )
					bSpeech = true;
			}
			else
			{
				iLoud = 0;
				if ( bSpeech && ++iQuiet >= m_iEpdEnd )
					break;
			}
		}
		oWave.stop();
		finish( null );
		m_oListener.onStop2Record( iReason, m_oExt );
		
		oFea.setFinish();
		while ( !oFea.isFinish() )
		{
			byte[] byData = oFea.getData();
			if ( byData == null )
				break;
			passFeature( byData, true );
		}
		oFea.close();
		
		m_oListener.onStop2GetFeature( iReason, m_oExt );
	}
	
	private void passFeature( byte[] byData, boolean bRecordFinished )
	{
		if ( byData != null && byData.length > 0 )
			m_oListener.onGetFeature( byData, bRecordFinished, m_oExt );
	}
	
	private static int level( short[] pcm )
	{
		long lSum = 0;
		for ( short s : pcm )
			lSum += Math.abs( s );
		return (int) ( lSum / pcm.length );
	}
	
	// Closes the dialog and shows the named message, if any, on the main thread
	private void finish( final String szMsg )
	{
		m_oMainHdr.post( new Runnable() {
			public void run() {
				m_oDialog.dismiss();
			}
		} );
		if ( szMsg != null )
			toast( szMsg );
	}
	
	private void toast( final String szMsg )
	{
		m_oMainHdr.post( new Runnable() {
			public void run() {
				Toast.makeText( m_oContext, getString( szMsg ), Toast.LENGTH_SHORT ).show();
			}
		} );
	}
	
	private String getString( String szName )
	{
		return m_oContext.getString( m_oContext.getResources().getIdentifier( szName, "string", m_oContext.getPackageName() ) );
	}
}
