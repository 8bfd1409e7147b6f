/*
 * Bridges FeatureRecord callbacks to a streaming HTTP upload and hands the recognition reply back
 * to the UI. onStart2GetFeature creates a VoiceSearchFeaturePool thread that opens a chunked
 * multipart POST; onGetFeature queues each feature buffer, and the thread drains the queue into
 * the stream. On a normal stop, onStop2Record shows a progress dialog and onStop2GetFeature locks
 * out cancel and flushes. The thread then closes the upload, reads a link from the reply, fetches
 * it with a GET and posts the text to IVoiceGO.processResult through the stored handler. The
 * activity, listener, handler and dialog are static, so the most recently constructed instance
 * sets them for all.
 */
package com.prilaren.VR_Demo.voicego.http;

import Prilaren.Utility.HttpUtility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilaren.VR_Demo.voicego.DeviceParameter;
import com.prilaren.VR_Demo.voicego.IVoiceGO;
import com.prilaren.VR_Demo.voicego.misc.AndroidUtil;
import com.prilaren.VR_Demo.voicego.misc.MyConfig;
import com.prilaren.android.pcmtofea.PcmToFea;
import com.prilaren.vogo.FeatureRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VoiceSearch implements FeatureRecord.OnGetFeatureListener  {
	/**
	 * MAX_LENGTH is 60 * 200 = 12000; all three values are passed to FeatureRecord.launch.
	 */
	public static final int MAX_LENGTH			= (60 * 200);
	public static final int EPD_START			= 20;
	public static final int EPD_END				= 100;
	private  VoiceSearchFeaturePool mVSPool;
	private static Activity						mActivity;
	private static IVoiceGO						mIApp;
	/**
	 * Each new VoiceSearch overwrites these, and the pool thread reads mIApp and mMainHdr from
	 * them when the upload ends.
	 */
	private static Handler						mMainHdr = null;

	private static ProgressDialog mProcessingDlg = null;
	/**
	 * Set when the progress dialog appears; dismissDialog measures the minimum display time from
	 * it.
	 */
	private static long mDialogShowTime = 0;
	
	public VoiceSearch(Activity act, IVoiceGO listener, Handler hdr){
		mActivity 	= act;
		mIApp		= listener;
		mMainHdr	= hdr;
	}
	
	/**
	 * Sleeps the calling thread in 100 ms steps until the dialog has been up for
	 * MyConfig.minimum_progress_dialog_appear_time, then dismisses it. If no dialog was shown yet
	 * and the time is 0, it dismisses at once. The static lock is VoiceSearch.class, the same one
	 * the main-thread block that shows the dialog holds.
	 */
	public synchronized static void dismissDialog() {
		while (true) {
			long current_time = System.currentTimeMillis();
			if (current_time - mDialogShowTime < MyConfig.minimum_progress_dialog_appear_time) {
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		
		if (mProcessingDlg != null) {
			mProcessingDlg.dismiss();
			mProcessingDlg = null;
		}
	}
	
	/**
	 * A producer-consumer thread: recorder callbacks push buffers, run pops them in FIFO order,
	 * and once flush has been called and the queue is empty, it closes the upload.
	 */
	static class VoiceSearchFeaturePool extends Thread {
		private boolean						mIsFinish = false;
		private LinkedList<byte[]> 			mBuffer = new LinkedList<byte[]>();
		private URLConnection				mUrlConn;
		private MultiPartFormOutputStream	mStream;
		private Activity					mActivity = null;
		private boolean						mIsUserCancel = false;
		/**
		 * setCanNotCancel clears this, so cancel requests that arrive after recording has finished
		 * are ignored.
		 */
		private boolean						mCanCancel = true;
		String mResponse;
		
		private VoiceSearchFeaturePool() {		
	
		}

		// create a connection object
		synchronized void init(final Activity act, final int sampleRate, String cvs_url, String cvs_vr_domain) {
			// Must run before start, because run writes to and closes the connection and stream
			// that startWrite opens here.
			mActivity = act;
			startWrite(sampleRate, cvs_url, cvs_vr_domain);
		}

		// add new buffer into the list
		synchronized void push(final byte[] b) {
			// After a user cancel, new buffers are dropped, but buffers already queued are still
			// sent, and the upload still closes once flushed.
			if (mIsUserCancel == false) {
				mBuffer.add(b);
			}
		}

		// get buffer from the list and delete it
		private synchronized byte[] pop() {
			// poll returns null on an empty list instead of throwing, and run treats null as
			// nothing to send yet.
			return mBuffer.poll();
		}

		synchronized void flush() {
			mIsFinish = true;
		}

		// the thread
		public void run() {
			while (true) {
				byte[] b = pop();
				if (b != null) {
					resumeWrite(b);
				} else {
					// The loop ends only when the queue is empty and flush has been called, so
					// every buffer pushed before flush is written first.
					if (mIsFinish == true) {
						closeWrite();
						mActivity = null;
						break;
					}
					
					try {
						// Polls every 16 ms while waiting for more features.
						sleep(16);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			}
		}

		// create a connection object and send the setting parameters 
		private synchronized void startWrite(final int sampleRate, String cvs_url, String cvs_vr_domain) {
			mIsUserCancel = false;
			Context context = mActivity.getApplicationContext();
			try {
				// The connection always goes to DeviceParameter.voice_search_cgi; the cvs_url
				// argument is only sent, resolved, as a form field.
				URL 			url = new URL(DeviceParameter.voice_search_cgi);
				String 			boundary = MultiPartFormOutputStream.createBoundary();
				mUrlConn = 	UrlConnection.init(url, boundary);

				// Chunked transfer lets the body stream while recording continues, without a known
				// length.
				mUrlConn.setRequestProperty("Transfer-Encoding", "chunked");
				mUrlConn.setRequestProperty("User-Agent", DeviceParameter.getUserAgentString(context));
				
				mUrlConn.connect();
				mStream = new MultiPartFormOutputStream(mUrlConn.getOutputStream(), boundary);
				mStream.writeField(Constants.DO, Constants.RECOGINZE);
				mStream.writeField(Constants.URL, HttpUtility.ResolveUri("", cvs_url));
				mStream.writeField(Constants.METHOD, "GET");
				mStream.writeField(Constants.DOMAIN, cvs_vr_domain);
				mStream.writeField(Constants.UID,  DeviceParameter.getTangoUid(context));
				mStream.writeField(Constants.PLATFORM, DeviceParameter.getTangoPlatform());
				mStream.writeField(Constants.VERSION,  DeviceParameter.getTangoVersion());
				mStream.writeField(Constants.SUPPORT_JS, 1);
				// Only 8 kHz and 16 kHz add a data-type field; any other rate sends none.
				if (sampleRate == PcmToFea.SAMPLE_RATE_8K) {
					mStream.writeField(Constants.DATA_TYPE, Constants.FEATURE_8K);
				} else if (sampleRate == PcmToFea.SAMPLE_RATE_16K) {
					mStream.writeField(Constants.DATA_TYPE, Constants.FEATURE_16K);
				}
				
				// Opens the binary part that chunkContinue keeps extending and that close ends.
				mStream.chunkStart(Constants.DATA, "application/octet-stream", "feature");
			} catch (Exception e) {
				// Failures are only printed here; later chunk writes then fail and are printed
				// too, and closeWrite shows the connect_fail toast.
				e.printStackTrace();
			}
		}

		// add the feature to the output stream and send the feature to the server
		private synchronized void resumeWrite(final byte[] data) {
			try {
				mStream.chunkContinue(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// close the stream
		private synchronized void closeWrite() {
			// Reads the static listener at close time, so the result goes to the listener of
			// whichever VoiceSearch was constructed last.
			IVoiceGO app = mIApp;
			Context context = mActivity.getApplicationContext();
			
			try {
				mStream.close();
				// Closing the stream ends the request body before the reply is read.
				processResult1(mUrlConn, app, context);

			} catch (Exception e) {
				
				e.printStackTrace();
				// Any failure while closing or reading the reply shows the connect_fail string,
				// which is looked up by name.
				final int resource_id1 = mActivity.getResources().getIdentifier("connect_fail", "string",mActivity.getPackageName());
				AndroidUtil.safeToast(context, resource_id1, Toast.LENGTH_SHORT);
			} finally {
				// Runs in every case, so the progress dialog is dismissed after its minimum time
				// whether or not a result arrived.
				dismissDialog();
			}
		}

		synchronized void setCanNotCancel() {
			mCanCancel = false;
		}
		
		synchronized void cancelWrite() {
			// Once setCanNotCancel has run, cancel requests from the dialog or the recorder are
			// ignored.
			if (mCanCancel) {
				mIsUserCancel = true;
			}
		}
		
		/**
		 * Fetches the URL with a blocking GET and joins the body lines without separators. A
		 * non-200 status or an IOException yields an empty string, and the client is shut down in
		 * every case.
		 */
		private synchronized String getResponse(String murl) {

			String Response = "";
			HttpClient hc=new DefaultHttpClient();
			
			HttpGet get=new HttpGet(murl);
			try{
				HttpResponse rp=hc.execute(get);
				if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
				{
					InputStream is= rp.getEntity().getContent();
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
					String line = "";	
					try {
						while ((line= in.readLine()) != null) {
							Response = Response + line;	
						}
					} finally {
						in.close();
					}
				}
			}
			catch(IOException e){}
			finally {
				hc.getConnectionManager().shutdown();
			}

			return Response;
		}
		
		/**
		 * Reads the whole upload reply with its line breaks removed, cuts a link out of it,
		 * fetches that link and posts the fetched text to the listener.
		 */
		private synchronized void processResult1(URLConnection urlConn, final IVoiceGO app, final Context context) throws Exception {
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = "";	
			
			String Response = "";
			try {
				while ((line= in.readLine()) != null) {
					Response = Response + line;	
				}
			} finally {
				in.close();
			}

			// get result link		
			String Url = Response.substring(17, Response.length() - 2);
			// The link is the reply with its first 17 and last 2 characters removed; a reply
			// shorter than 19 characters makes substring throw, and closeWrite reports that as
			// connect_fail.
			mResponse = getResponse(Url);			
			// Posting through the static handler runs processResult on that handler's looper,
			// which the demo activity ties to the main thread.
			mMainHdr.post(new Runnable() {				
				@Override
				public void run() {
					app.processResult(mResponse);
				}
			});
		}
	}
	
	@Override
	public void onStart2GetFeature(Object input) {
		// Missing or null entries fall back to empty strings; any input that is not a String array
		// fails the cast.
		String url = "", domain = "";
		
		if (input != null) {
			String strs[] = (String[])input;
			if (strs.length > 0 && strs[0] != null) {
				url = strs[0];
			}
			if (strs.length > 1 && strs[1] != null) {
				domain = strs[1];
			}
		}
		
    	// Each recording gets a fresh pool thread; init opens the connection on this callback's
    	// thread before the thread starts.
    	mVSPool = new VoiceSearchFeaturePool();
    	mVSPool.init(mActivity, FeatureRecord.getAvailSampleRate(), url, domain);
    	mVSPool.start();
	}
	
	@Override
	public void onGetFeature(byte[] byData, boolean bRecordFinished, Object input) {
		// bRecordFinished is not used here; the end of input is signalled by flush from
		// onStop2GetFeature.
		mVSPool.push(byData);
	}
	
	@Override
	public void onStop2Record(int iReason, Object input) {
		
		System.err.println("stop record");
		switch(iReason) {
		// A cancel only stops further buffers from being queued, and has no effect once
		// setCanNotCancel has run.
		case FeatureRecord.STOP_CANCEL:
			mVSPool.cancelWrite();
			break;
		case FeatureRecord.STOP_END:
			// popup a progress dialog
			new Handler(Looper.getMainLooper()).post(new Runnable() {				
				@Override
				public void run() {
					synchronized (VoiceSearch.class) {
						// Replaces any dialog still showing from an earlier run.
						if (mProcessingDlg != null) {
							mProcessingDlg.dismiss();
						}
			
						
							int resource_id1 = mActivity.getResources().getIdentifier("js_processing", "string",mActivity.getPackageName());
						
						
						System.err.println("show progress");
						// The dialog is cancelable, and backing out of it asks the pool to cancel.
						mProcessingDlg = ProgressDialog.show(mActivity, null,
								mActivity.getString(resource_id1), true, true,
								new DialogInterface.OnCancelListener() {
		
								@Override
								public void onCancel(DialogInterface dialog) {						
									mVSPool.cancelWrite();
								}
						});
						
						// Recorded for dismissDialog's minimum display time.
						mDialogShowTime = System.currentTimeMillis();
					}
				}
			});
			break;
		}
	}
	
	@Override
	public void onStop2GetFeature(int iReason, Object input) {
		switch(iReason) {
		case FeatureRecord.STOP_END:
			// Waits up to 64 × 64 ms, about 4.1 s, for the main thread to show the dialog, so the
			// flush, and the dismissDialog that follows the close, happen after the dialog exists
			// unless the wait times out.
			for (int i = 0; i < 64; ++i) {
				if (mProcessingDlg != null) {
					break;
				}
				
				try {
					Thread.sleep(64);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			break;			
		}
		
		// Cancel is disabled before flush, so cancel requests during the final upload and reply
		// are ignored.
		mVSPool.setCanNotCancel();
		mVSPool.flush();
	}

}
