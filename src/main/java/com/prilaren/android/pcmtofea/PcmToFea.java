/*
 * Abstract converter that takes 16-bit PCM sample arrays and yields byte data, with one
 * native-backed subclass per sample rate. create picks the subclass by rate and returns null for
 * any rate other than 16000 or 8000, so callers must check the result.
 */
package com.prilaren.android.pcmtofea;

public abstract class PcmToFea {

	public static final int SAMPLE_RATE_16K = 16000;
	public static final int SAMPLE_RATE_8K = 8000;
	
    // setup routine
    public abstract int getMaxDataSize();
    public abstract int getSampleRate();
    public abstract int startWaveToFea();
    
    // flow control
    public abstract int addSample(short[] pnaPcm);
    public abstract void setFinish();
    public abstract boolean isFinish();
    
    public abstract byte[] getData();
    
    public abstract void close();

	// factory
    public static PcmToFea create(int sampleRate) {
    	
    	if(sampleRate == SAMPLE_RATE_16K)
    		return new PcmToFea16kE();
    	else if(sampleRate == SAMPLE_RATE_8K)
    		return new PcmToFea8kE();
    	else
    		return null;
    }
}
