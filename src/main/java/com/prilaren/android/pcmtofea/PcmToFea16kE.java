/*
 * Binds the 16 kHz converter to the native library pcm-to-fea-16k-e, loaded once when the class is
 * first initialized. Each instance owns the int handle from createHandle and passes it to every
 * native call. getSampleRate is answered in Java without a native call.
 */
package com.prilaren.android.pcmtofea;

class PcmToFea16kE extends PcmToFea {

    // setup routine
    private native static int getMaxDataSize(int p);

    private native static int startWaveToFea(int p);
    
    // flow control
    private native static int addSample(int p, short[] pnaPcm);
    
    private native static boolean isFinish(int p);
    private native static void setFinish(int p);
    
    // basic routine
    private native static int createHandle();
    
    private native static byte[] getData(int p);
    
    private native static int destroyHandle(int p);
    
    private int mHandle;
    
    static {
    	System.loadLibrary("pcm-to-fea-16k-e");
    	
    }
    
    public PcmToFea16kE() {
    	mHandle = createHandle();
    }

    public int addSample(short[] lpsSample) {
    	return addSample(mHandle, lpsSample);
    }
    
    public void close() {
    	// The handle is zeroed after destroyHandle, so a second close does nothing and
    	// destroyHandle runs at most once per instance.
    	if(mHandle != 0) {
    		destroyHandle(mHandle);
    		mHandle = 0;
    	}
    }
    
    public byte[] getData() {
    	return getData(mHandle);
    }

    public int startWaveToFea() {
    	return startWaveToFea(mHandle);
    }
    
    public boolean isFinish() {
    	return isFinish(mHandle);
    }
    
    public int getMaxDataSize() {
    	return getMaxDataSize(mHandle);
    }
    
	@Override
	public void setFinish() {
		setFinish(mHandle);
	}

	@Override
	public int getSampleRate() {
		return SAMPLE_RATE_16K;
	}
}
