/*
 * Writes 16-bit mono PCM samples to a WAVE file. The constructor writes a 44-byte header with zero
 * data sizes and moves past it. Each write appends the samples in little-endian order and counts
 * them. close rewrites the header at offset 0 with the final counts, so it must be called last, or
 * the header keeps zero sizes.
 */
package Prilaren.Utility;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class WaveFile
{
	FileOutputStream oFile = null;
	FileChannel		oFileChn = null;
	WaveFileHead	oFileHead = null;
	/**
	 * File position where the next samples go, starting just past the header.
	 */
	long			lOffset = 0;

	public WaveFile(String szFile, int  iSamplePerSec) throws FileNotFoundException,
	                                                          IOException
	{
		oFile = new FileOutputStream(szFile) ;
		oFileChn = oFile.getChannel();

		oFileHead = new WaveFileHead( (short)1, iSamplePerSec, (short)16);
		oFileHead.writeIntoStream(oFile);
		// Writing the header already ends at offset 44; lOffset mirrors that position.
		oFileChn.position( WaveFileHead.SIZE_HEADER );
		lOffset += WaveFileHead.SIZE_HEADER;
	}

	public void write(short[] sData) throws IOException
	{
		int iSize = sData.length * 2;
		ByteBuffer byBuf = ByteBuffer.allocate(iSize);
		// Stores each sample least significant byte first; the rewind before writing makes the
		// channel take the buffer from its start.
		byBuf.order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) byBuf).limit(iSize);
		((Buffer) byBuf).rewind();
		for(int i=0; i<sData.length; i++)
		{
			byBuf.putShort(sData[i]);
		}
		((Buffer) byBuf).rewind();
		oFileChn.position(lOffset);
		oFileChn.write(byBuf);
		oFileHead.addSample(sData.length);
		// Two bytes per sample, so 1000 samples move the offset forward by 2000.
		lOffset += (sData.length * 2);		
		
	}

	public void close() throws IOException
	{
		// The FileOutputStream overload seeks to offset 0, so this overwrites the provisional
		// header in place.
		try
		{
			oFileHead.writeIntoStream(oFile);
			oFile.flush();
		}
		finally
		{
			oFile.close();
		}
	}
	
	/**
	 * Builds the 44-byte header. The tag byte arrays are written as they are, and every number is
	 * byte-reversed, because DataOutput writes big-endian while the header is stored
	 * little-endian.
	 */
	private static class WaveFileHead
	{
		private static final int SIZE_BEFORE_CHUNK 	= 8;
		protected static final int SIZE_HEADER 			= 44;
			
	    private final byte[]			m_byBeg_File 	= new byte[] { 0x52, 0x49, 0x46, 0x46 } ;
	    private int					m_iSize_Chunk 	= 0;
	    private final byte[]			m_byFormat 	= new byte[] { 0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20};
	    private final int			m_iSize_ChunkSub 	= 16;
	    private final short			m_sBeg_Tag 		= 1;
	    private short					m_sChannel 		= 1 ;
	    private int					m_iSampleRate 	= 8000;
	    private int					m_iByteRate		= 16000;
	    private final short			m_sBlockAlign = 2;
	    private short					m_sSampleBit = 16;
        private final byte[] 		m_byBeg_Data = new byte[] {0x64, 0x61, 0x74, 0x61};
	    private int 					m_iSize_Data = 0;
	    private int 					m_iSample = 0;
	    
	    public WaveFileHead(short sChannel, int iRate, short sBits)
	    {
	        m_sChannel = sChannel;
	        m_iSampleRate = iRate;
	        m_sSampleBit = sBits;
	        // Bytes per second for one channel: 16000 Hz at 16 bits gives 32000. The channel count
	        // is not factored in.
	        m_iByteRate = m_iSampleRate * (m_sSampleBit / 8);
	        
	    }

		public void addSample(int iNum)
		{
			m_iSample += iNum;
		}
		
		public void writeIntoStream(DataOutput oOut) throws IOException
		{
			m_iSize_Data = m_iSample * (m_sSampleBit / 8);
			// The chunk size counts everything after the first eight bytes: 1000 samples give 2000
			// data bytes and 2000 + 44 - 8 = 2036.
			m_iSize_Chunk = m_iSize_Data + SIZE_HEADER - SIZE_BEFORE_CHUNK;

			oOut.write(m_byBeg_File);
			oOut.writeInt( Integer.reverseBytes(m_iSize_Chunk ));
			
			oOut.write(m_byFormat);
			oOut.writeInt( Integer.reverseBytes ( m_iSize_ChunkSub));
			oOut.writeShort( Short.reverseBytes(m_sBeg_Tag));
			
			oOut.writeShort( Short.reverseBytes(m_sChannel));
			oOut.writeInt( Integer.reverseBytes(m_iSampleRate));
			oOut.writeInt( Integer.reverseBytes(m_iByteRate));
			
			oOut.writeShort( Short.reverseBytes(m_sBlockAlign));
			oOut.writeShort( Short.reverseBytes ( m_sSampleBit));

            oOut.write(m_byBeg_Data);
			oOut.writeInt( Integer.reverseBytes( m_iSize_Data) );
		}

		public void writeIntoStream(FileOutputStream oOut) throws IOException
		{
			if(oOut!=null)
			{
				oOut.getChannel().position(0);
				writeIntoStream(new DataOutputStream(oOut));
			}			
		}
	}	
}
