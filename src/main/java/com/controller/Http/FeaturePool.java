/*
 * Buffers feature bytes in a fixed-size ring buffer and streams them on a background thread to an
 * HTTP server as a chunked upload. A caller fills an SProto with the endpoint and query settings,
 * gets an instance from createInstance, and calls start to launch ConnRun. The caller then feeds
 * bytes with putFeature, while the thread pops whole chunks every few milliseconds, writes them to
 * the connection and can also copy them into a private file. markupNoMoreFeature lets the thread
 * drain what remains and hand the connection to the listener's onResponse; stop cancels the upload
 * instead. The ring indices and byte count are shared between caller and thread and are changed
 * only inside blocks synchronized on the instance, and each run ends with an onDisconnected call
 * carrying a DISCON_ result code.
 */
package com.controller.Http;

import android.content.Context;

import com.prilaren.VR_Demo.voicego.http.MultiPartFormOutputStream;
import com.prilaren.utility.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.GregorianCalendar;

/**
 * Instances come only from createInstance, since the constructor is private; one instance can
 * serve several uploads in turn, because start resets the ring state each time.
 */
public class FeaturePool
{

    /** @name 參數 */
    // @{
	private static final boolean SAVE_FEATURE_INTO_FILE = true;
    /**
     * Upper bound in milliseconds that stop waits in join; if the thread is still alive
     * afterwards, m_oThread is kept and start refuses to launch another run.
     */
    private static final int WAIT_THREAD = 5000;	///< [Constant] 等待結束 Thread 之時間上限
    // @}
    
    /** @name 變數 - 一般輔助物件 */
    // @{
    private Context m_oContext = null;	///< for save log
    /**
     * Shared with the caller: the constructor clamps its fields in place, so the caller's own
     * SProto object sees the adjusted values.
     */
    private SProto m_oProto = null;		///< for communication with server
    /**
     * Called from the upload thread, not the caller's thread: onConnected, onResponse and
     * onDisconnected all run inside ConnRun.run.
     */
    private OnCommunicatingListener m_oListener = null;		///< 接收連線動作變化之 listener
    // @}
    
    /** @name 變數 - 狀態 */
    // @{
    private byte[] m_byData = null;		///< 快取特徵
    private Thread m_oThread = null;	///< 連線作業
    /**
     * Next write position; -1 means the ring is full, and popFeature sets it to the old read
     * position once space is freed.
     */
    private int m_iIdxEmpty = 0;		///< 空閒位置
    /**
     * Next read position; -1 means the ring is empty, and putFeature sets it to the write position
     * when the first bytes arrive.
     */
    private int m_iIdxAva = -1;			///< 可用資料位置
    /**
     * Count of pending bytes; start resets it to 0, and the free space is always the pool length
     * minus this value.
     */
    private int m_iAva = -1;			///< 可用資料數
    /**
     * Set by stop and cleared by start; the upload loop checks it before each chunk, and
     * putFeature rejects data while it is set.
     */
    private boolean m_bStop = false;	///< 是否要求離開連線作業
    /**
     * Once set, the upload thread pops everything left instead of whole chunks and leaves its loop
     * when the pending count reaches 0.
     */
    private boolean m_bNoMoreData = false;	///< \c true 表示不會再產生新的資料
    // @}
    
    /**
     * @brief 上傳規格
     */
    public static class SProto
    {

        /** @name 參數 */
        // @{
        public static final String DEFAULT_URL = "";	///< [Constant] URL
        private static final String SYM_FIELD_1ST = "?";						///< [Constant] URL 後面第一個 field 的分隔字串
        private static final String SYM_FIELD = "&";		///< [Constant] URL 後面 field 的分隔字串
        private static final String SYM_SET = "=";			///< [Constant] URL 後面 field 的設定字串 
        private static final String FIELD_APPID = "appid";	///< [Constant] URL 後面 appid 的 field
        private static final String FIELD_DOMAIN = "vr_domain";	///< [Constant] URL 後面 domain 的 field
        private static final String FIELD_UID = "uid";		///< [Constant] URL 後面 uid 的 field
        private static final String FIELD_DATATYPE = "vr_data_type";///< [Constant] URL 後面 data type 的 field
        private static final String DATATYPE_8K = "feat8k";		///< [Constant] 8k feature 的 data type 欄位值
        /**
         * Selected only when the sample rate is exactly 16000; any other rate uses DATATYPE_8K.
         */
        private static final String DATATYPE_16K = "feat";		///< [Constant] 16k feature 的 data type 欄位值
        private static final String FIELD_CAND = "num_cand";		///< [Constant] URL 後面 candidate number 的 field
        private static final String FIELD_NBEST = "num_nbest";		///< [Constant] URL 後面 Nbest number 的 field
        private static final String FIELD_EPD = "epd_stop";			///< [Constant] URL 後面 EPD stop 的 field
        // @}
        
        /** @name 變數 - URL相關設定 */
        // @{
        public String m_szUrl = null;			///< URL
        /**
         * Must be non-empty for createInstance to succeed, as must m_szDom; m_szUid may stay null,
         * which drops the uid field from the query.
         */
        public String m_szAppId = "";			///< appid
        public String m_szDom = null;			///< domain
        public String m_szUid = null;			///< uid
        /**
         * Raised to 1 by the constructor when below 1; m_iNum_Cand is raised to 0 when negative.
         */
        public int m_iNum_Nbest = 1;	///< Nbest number
        public int m_iNum_Cand = 0;		///< candidate number
        /**
         * createInstance accepts only 8000 or 16000; the rate also picks the data type field and
         * is appended to the log file name.
         */
        public int m_iSampRate = 8000;	///< Sample rate
        // @}
        
        /** @name 變數 - 連線逾時設定 */
        // @{
        public int m_iTimeout_Conn = 60000;		///< 連線逾時 (msec)
        public int m_iTimeout_Read = 60000;		///< 讀取回應逾時 (msec)
        // @}
        
        /** @name 變數 - 上傳相關設定 */
        // @{
        public int m_iSize_Chunk = 4096;	///< Chunk size (bytes)
        /**
         * Sent as epd_stop=1 when true and epd_stop=0 when false.
         */
        public boolean m_bEpd = true;		///< 是否要啟動 EPD stop
        // @}
        
        /**
         * @brief Get Http protocol string
         * @retval string with Http protocol string
         */
        @Override
        public String toString()
        {
            // Starts from m_szUrl when it is non-empty, else from DEFAULT_URL; the query fields
            // follow in a fixed order.
            StringBuffer oBuf = new StringBuffer((m_szUrl != null && m_szUrl.length() > 0) ?  m_szUrl : DEFAULT_URL);
            // Tracks whether the next field is the first, so exactly one "?" comes before the
            // fields and "&" separates the rest; appid, domain and uid are each skipped when null
            // or empty.
            boolean b1st = true;
            if (m_szAppId != null && m_szAppId.length() > 0)
            {
                oBuf.append(b1st ? SYM_FIELD_1ST : SYM_FIELD);
                b1st = false;
                oBuf.append(FIELD_APPID);
                oBuf.append(SYM_SET);
                oBuf.append(m_szAppId);
            }
            if (m_szDom != null && m_szDom.length() > 0)
            {
                oBuf.append(b1st ? SYM_FIELD_1ST : SYM_FIELD);
                b1st = false;
                oBuf.append(FIELD_DOMAIN);
                oBuf.append(SYM_SET);
                oBuf.append(m_szDom);
            }
            if (m_szUid != null && m_szUid.length() > 0)
            {
                oBuf.append(b1st ? SYM_FIELD_1ST : SYM_FIELD);
                b1st = false;
                oBuf.append(FIELD_UID);
                oBuf.append(SYM_SET);
                oBuf.append(m_szUid);
            }
            // The remaining fields are always present. For example, appid a, domain d, no uid,
            // 16000 Hz, 0 candidates, 1 nbest and EPD on give the suffix
            // ?appid=a&vr_domain=d&vr_data_type=feat&num_cand=0&num_nbest=1&epd_stop=1.
            oBuf.append(b1st ? SYM_FIELD_1ST : SYM_FIELD);
            oBuf.append(FIELD_DATATYPE);
            oBuf.append(SYM_SET);
            oBuf.append(m_iSampRate == 16000 ? DATATYPE_16K : DATATYPE_8K);
            oBuf.append(SYM_FIELD);
            oBuf.append(FIELD_CAND);
            oBuf.append(SYM_SET);
            oBuf.append(m_iNum_Cand);
            oBuf.append(SYM_FIELD);
            oBuf.append(FIELD_NBEST);
            oBuf.append(SYM_SET);
            oBuf.append(m_iNum_Nbest);
            oBuf.append(SYM_FIELD);
            oBuf.append(FIELD_EPD);	// EPD stop
            oBuf.append(SYM_SET);
            oBuf.append(m_bEpd ? 1 : 0);
            
            return oBuf.toString();
        }
        
    }// End of class SProto
    
    /**
     * @brief interface for communicating status in connection
     */
    public interface OnCommunicatingListener
    {
        public static final int DISCON_TIMEOUT_CONN = -1;	///< [Constant] 連線逾時
        public static final int DISCON_TIMEOUT_REPONSE = -2;	///< [Constant] 讀取回應逾時
        public static final int DISCON_CONN_FAIL = -3;		///< [Constant] 連線失敗
        public static final int DISCON_IO_FAIL = -4;		///< [Constant] 上傳檔案失敗
        public static final int DISCON_REPONSE_INVALID = -5;	///< [Constant] 伺服器之回應無效
        public static final int DISCON_FINISH = 0;			///< [Constant] 正常結束上傳作業
        /**
         * In run an onResponse result of DISCON_CANCEL means the response was handled and is
         * reported to onDisconnected as DISCON_FINISH, while a stop request before the response is
         * reported as DISCON_CANCEL.
         */
        public static final int DISCON_CANCEL = 1;			///< [Constant] 取消上傳作業
        
        /**
         * @brief callback when connection is established
         * @param szUrl         This HTTP string 
         * @param oExt          External object for caller
         */
        public void onConnected(String szUrl, Object oExt);
        
        /**
         * @brief callback when connection is disconnected
         * @param szUrl         This HTTP string 
         * @param iRes          Connection result, please refer \link FeaturePool.OnCommunicatingListener.DISCON_FINISH DISCON_FINISH \endlink ... and other event defined above.
         * @param oExt          External object for caller
         */
        public void onDisconnected(String szUrl, int iRes, Object oExt);
        
        /**
         * @brief callback to recycle connection
         * @param szUrl         This HTTP string 
         * @param oConn         Connection object
         * @param oExt          External object for caller
         * @retval 1 Response handled, the connection finishes normally
         * @retval -4 Reading the response fail
         * @retval -5 The response is invalid; any other value is treated the same
         */
        public int onResponse(String szUrl, URLConnection oConn, Object oExt);
        
    }// End of interface OnCommunicatingListener
    
    
    /** @name Constructor */
    // @{
    
    /**
     * @brief Private constructor for factory
     * @param oContext      Context object for save log
     * @param oProto        Connection protocol object
     * @param oListener     OnCommunicatingListener interface to receive event
     */
    private FeaturePool(Context oContext, SProto oProto, OnCommunicatingListener oListener)
    {
        // Relies on oProto being non-null, which createInstance checks before calling.
        m_oContext = oContext;
        m_oProto = oProto;
        m_oListener = oListener;
        if (m_oProto.m_iNum_Cand < 0)
        {
            m_oProto.m_iNum_Cand = 0;
        }
        if (m_oProto.m_iNum_Nbest < 1)
        {
            m_oProto.m_iNum_Nbest = 1;
        }
        if (m_oProto.m_iTimeout_Conn < 0)
        {
            m_oProto.m_iTimeout_Conn = 0;
        }
        if (m_oProto.m_iTimeout_Read < 0)
        {
            m_oProto.m_iTimeout_Read = 0;
        }
        // With this floor of 64, getChunkNum returns 64 and the pool is 4096 bytes.
        if (m_oProto.m_iSize_Chunk < 64)
        {   // minimum chunk size
            m_oProto.m_iSize_Chunk = 64;
        }
        // The ring is allocated once here and reused by every start. With the default 4096-byte
        // chunk, getChunkNum gives 8, so the pool holds 32768 bytes.
        m_byData = new byte[getChunkNum(m_oProto.m_iSize_Chunk) * m_oProto.m_iSize_Chunk];
    }
    
    /**
     * @brief Number of chunks held by the feature pool; the larger the chunk, the fewer chunks
     * @param iSize Chunk size (bytes)
     * @return Chunk number (2-64)
     */
    private static int getChunkNum(int iSize)
    {
    	// Larger chunks get fewer slots, so power-of-two sizes from 512 to 16384 all give a
    	// 32768-byte pool: 512 gives 64, 1024 gives 32, 2048 gives 16, 4096 gives 8, 8192 gives 4
    	// and 16384 gives 2. Other sizes differ, e.g. 600 gives 32 slots and 19200 bytes.
    	int iRet = 64;
        // The top threshold is 8196, so sizes from 8193 to 8196 still get 4 chunks.
        if (iSize > 8196)
        {
        	iRet = 2;
        }
        else if (iSize > (0x1000))
        {
        	iRet = 4;
        }
        else if (iSize > (0x800))
        {
        	iRet = 8;
        }
        else if (iSize > (0x400))
        {
        	iRet = 16;
        }
        else if (iSize > (0x200))
        {
        	iRet = 32;
        }
        return iRet;
    }
    
    /**
     * @brief Create file name by timestamp
     * @param iRate     Sample rate
     * @retval Timestamp filename string with sample rate. That will like \c yymmdd_hhmmss_rate.bin
     */
    private static final String generateBinFilename(int iRate)
    {
        GregorianCalendar oNow = new GregorianCalendar();
        // Fields are zero-padded to two digits; the year is reduced modulo 100 and the month
        // raised by one because Calendar months start at 0, and the rate follows unpadded.
        return String.format("%02d%02d%02d_%02d%02d%02d_%d.bin",
                oNow.get(GregorianCalendar.YEAR) % 100,
                oNow.get(GregorianCalendar.MONTH) + 1,
                oNow.get(GregorianCalendar.DAY_OF_MONTH),
                oNow.get(GregorianCalendar.HOUR_OF_DAY),
                oNow.get(GregorianCalendar.MINUTE),
                oNow.get(GregorianCalendar.SECOND),
                iRate);
    }
    
    // @}
    
    /** @name Factory */
    // @{
    
    /**
     * @brief Facotry method to create FeaturePool object for controlling upload beheaviour
     * @param oContext Context object for save log. Can not be null
     * @param oProto Connection protocol
     * @param oListener OnCommunicatingListener interface to receive event. Can not be null
     * @param oExt External object for caller, can be null
     * @retval Feature pool object for controlling upload beheaviour
     * @retval null Invalid argument to create object
     */
    public static FeaturePool createInstance(Context oContext, SProto oProto, OnCommunicatingListener oListener, Object oExt)
    {
        // Checks run in order and only the first failure is logged; any failure returns null.
        FeaturePool oRet = null;
        if (oContext == null)
        {
            Log.e("Without Context.");
        }
        else if (oProto == null)
        {
            Log.e("Without data for connection.");
        }
        else if (oProto.m_szAppId == null || oProto.m_szAppId.length() <= 0)
        {
            Log.e("Application  is empty");
        }
        else if (oProto.m_szDom == null || oProto.m_szDom.length() <= 0)
        {
            Log.e("Domain is empty");
        }
        else if (oProto.m_iSampRate != 8000 && oProto.m_iSampRate != 16000)
        {
            Log.e("Invalid sample rate: %d", oProto.m_iSampRate);
        }
        else if (oListener == null)
        {
            Log.e("OnCommunicatingListener is null");
        }
        else
        {
            oRet = new FeaturePool(oContext, oProto, oListener);
        }
        return oRet;
    }
    
    // @}
    
    /** @name Public operation */
    // @{
    
    /**
     * @brief Start connection routine
     * @param oExt External object for caller. Can be null
     * @retval true Start successful
     * @retval false Start fail. See log message to get reason
     */
    public boolean start(Object oExt)
    {
        boolean bRet = false;
        if (m_byData == null)
        {
            Log.e("Feature pool not ready");
        }
        else if (m_oThread != null && m_oThread.isAlive())
        {
            Log.e("Previous thread is running");
        }
        else
        {
            // The thread is created before the state reset but only runs after m_oThread.start
            // below, so it sees the reset values.
            m_oThread = new Thread(new ConnRun(oExt));
            m_bStop = false;
            m_bNoMoreData = false;
            // Write position 0, no read position (-1) and a count of 0 describe an empty ring;
            // bytes left from an earlier run are dropped.
            m_iIdxEmpty = 0;
            m_iIdxAva = -1;
            m_iAva = 0;
            m_oThread.start();
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * @brief Stop and join connection routine
     */
    public void stop()
    {
        if (m_oThread != null && m_oThread.isAlive())
        {
            // The upload loop sees the flag before its next chunk and reports DISCON_CANCEL; if
            // the thread has not ended within WAIT_THREAD milliseconds, join returns anyway.
            m_bStop = true;
            try
            {
                m_oThread.join(WAIT_THREAD);
            }
            catch (InterruptedException e)
            {
                // There is no reason to handle it
            }

            // The reference is kept while the thread is still alive, so start refuses another run
            // until it ends.
            if (!m_oThread.isAlive())
            {
                m_oThread = null;
            }
        }
        else
        {
            Log.i("Without running thread.");
        }
        
    }
    
    /**
     * @brief Passive closing connection routine (for put feature)
     */
    public void markupNoMoreFeature()
    {
        // Call after the last putFeature; the thread then sends the remainder even if it is
        // shorter than one chunk, asks the listener for the response and ends.
        m_bNoMoreData = true;
    }
    
    /**
     * @brief Put feature into buffer
     * @param byFeat Feature data buffer
     * @param len Feature data length
     * @retval 0-n Remain buffer size
     * @retval -1 Put fail
     */
    public int putFeature(byte[] byFeat, int len)
    {
        // The len bytes are taken from the start of byFeat, so the array must hold at least that
        // many.
        final int iData = len;
        final int iPool = m_byData != null ? m_byData.length : 0;
        int iRet = -1;
        synchronized (FeaturePool.this)
        {
            if (m_oThread == null || m_bStop)
            {
                Log.w("Without thread to handle feature data");
            }
            else if (iData == 0)
            {
                Log.w("Feature data is empty");
            }
            else if (m_byData == null)
            {
                Log.w("Feature pool not ready");
            }
            else if ((iPool - m_iAva) < iData || m_iIdxEmpty < 0)
            {
                Log.i("Feature pool is full: %d empty size, %d data size", (iPool - m_iAva), iData);
            }
            else
            {
                // The copy is split at the array end. With a 32768-byte pool, write position 30000
                // and 4096 bytes, 2768 bytes go to the end, 1328 go to the start, and the write
                // position becomes 1328.
                final int iSize = Math.min(iPool - m_iIdxEmpty, iData);
                int iNext = m_iIdxEmpty + iData;
                if (iNext >= iPool)
                {   // cycling
                    iNext -= iPool;
                }
                // Reaching the read position means the ring is now full, marked by -1 as the write
                // position.
                if (iNext == m_iIdxAva)
                {
                    iNext = -1;
                }
                System.arraycopy(byFeat, 0, m_byData, m_iIdxEmpty, iSize);
                if (iSize < iData)
                {   // cycling!!
                    System.arraycopy(byFeat, iSize, m_byData, 0, iData - iSize);
                }
                // An empty ring has no read position, so the first stored byte becomes it.
                if (m_iIdxAva < 0)
                {   // from empty to available
                    m_iIdxAva = m_iIdxEmpty;
                }
                m_iIdxEmpty = iNext;
                m_iAva += iData;
                // Returns the free space after the store, e.g. 32768 - 4096 = 28672 after one
                // chunk into an empty default pool.
                iRet = iPool - m_iAva;
            }
        }
        return iRet;
    }
    
    /**
     * @brief Pop feature from buffer
     * @param iSize 0: pop all, n: pop n bytes if that many are available.
     * @retval byte[] Feature data object
     */
    private byte[] popFeature(int iSize)
    {
        byte[] oRet = null;
        final int iPool = m_byData != null ? m_byData.length : 0;
        // Size 0 means every pending byte; the upload thread asks for that once no more data will
        // come.
        final int iData = iSize > 0 ? iSize : m_iAva;
        synchronized (FeaturePool.this)
        {
            if (m_byData == null)
            {
                Log.w("Feature pool not ready");
            }
            else if (m_iIdxAva < 0)
            {
                Log.i("Feature pool is empty");
            }
            else if (iSize > 0 && m_iAva < iSize)
            {
                Log.i("Feature pool without enough data: %d/%d", iSize, m_iAva);
            }
            else
            {
                // Mirrors putFeature: read up to the array end first, then continue from index 0
                // for the rest.
                final int iSize1st = Math.min(iPool - m_iIdxAva, iData);
                int iNext = m_iIdxAva + iData;
                if (iNext >= iPool)
                {   // cycling
                    iNext -= iPool;
                }
                // Catching up with the write position empties the ring, marked by -1 as the read
                // position.
                if (iNext == m_iIdxEmpty)
                {
                    iNext = -1;
                }
                oRet = new byte[iData];
                System.arraycopy(m_byData, m_iIdxAva, oRet, 0, iSize1st);
                if (iSize1st < iData) 
                {   // cycling!!
                    System.arraycopy(m_byData, 0, oRet, iSize1st, iData - iSize1st);
                }
                // If the ring was full, the write position was -1; the freed space starts at the
                // old read position.
                if (m_iIdxEmpty < 0)
                {   //from full to available part;
                    m_iIdxEmpty = m_iIdxAva;
                }
                m_iIdxAva = iNext;
                m_iAva -= iData;
            }
        }
        return oRet;
    }
    
    // @}
    
    /**
     * @brief Thread to upload feature data to server
     */
    private class ConnRun implements Runnable
    {
        /** @name 變數 - 一般輔助物件 */
        // @{
        private Object m_oExt = null;	///< External object for caller
        // @}
        
        /** @name Constructor */
        // @{
        
        /**
         * @brief Constructor that set the data needed in thread
         * @param oExt External object for caller
         */
        public ConnRun(Object oExt)
        {
            m_oExt = oExt;
        }
        
        // @}
        
        /** @name implements of Runnable */
        // @{

        /**
         * @brief Let connection run
         */
        @Override
        public void run()
        {
            // Pause between polls of the ring, so an idle loop checks for data about every 10 ms.
            final int SLEEP = 10;	///< 休息時間 (msec)
            
            int iRes = OnCommunicatingListener.DISCON_FINISH;
            OutputStream oOut = null;
            // A failed connection skips uploading and goes straight to onDisconnected with
            // DISCON_CONN_FAIL; onConnected is not called.
            URLConnection oConn = connectToServ();
            if (oConn == null)
            {   // 連線失敗
                iRes = OnCommunicatingListener.DISCON_CONN_FAIL;
            }
            else
            {   // 準備檔案上傳
                try
                {
                    // If the stream cannot be obtained, oOut stays null, nothing is sent, and the
                    // result is DISCON_CONN_FAIL.
                    oOut = oConn.getOutputStream();
                }
                catch (IOException ioe)
                {
                    Log.e("Create output stream to \"%s\" fail", ioe, m_oProto.m_szUrl);
                    iRes = OnCommunicatingListener.DISCON_CONN_FAIL;
                }
                
                OutputStream oLog = null;
                String szLog = null;
                    
                if (oOut != null)
                {   // Get output stream, then
                    // The file copy is optional: if the file cannot be opened, the upload goes on
                    // without it.
                    if (m_oContext != null && SAVE_FEATURE_INTO_FILE)
                    {
                        szLog = generateBinFilename(m_oProto.m_iSampRate);
                        try
                        {
                            oLog = m_oContext.openFileOutput(szLog, Context.MODE_PRIVATE);
                        }
                        catch (FileNotFoundException fnfe)
                        {
                            Log.w("Open file for feature data log fail: %s", szLog);
                        }
                    }
                    
                    // Called once the output stream exists and before any data is sent.
                    m_oListener.onConnected(m_oProto.toString(), m_oExt);
                    if (!m_bStop)
                    {
                        // Transfer data chunk to server
                        do
                        {
                            // The loop runs until no more data is expected and the ring is empty,
                            // so every byte put before markupNoMoreFeature is sent.
                            final byte[] byData;
                            // Checked before every chunk, so a stop request ends the upload with
                            // DISCON_CANCEL and skips onResponse.
                            if (m_bStop)
                            {
                                Log.i("Get stop requirement");
                                iRes = OnCommunicatingListener.DISCON_CANCEL;
                                break;
                            }
                            try
                            {
                                Thread.sleep(SLEEP);
                            }
                            catch (InterruptedException e) 
                            {
                                // There is no reason to handle it
                            }
                        
                        	// While data may still arrive only whole chunks are taken; after
                        	// markupNoMoreFeature everything left is taken at once. A null result
                        	// means not enough is buffered, and the loop polls again.
                        	byData = popFeature(m_bNoMoreData ? 0 : m_oProto.m_iSize_Chunk);
                        	if (byData != null)
                        	{
	                            // Transfer data chunk to server
	                            try
	                            {
	                                oOut.write(byData);
	                                oOut.flush();
	                            }
	                            catch (IOException e)
	                            {
	                                Log.e("Feed feature data fail", e);
	                                // A write failure ends the loop; the streams are still closed
	                                // below, and onResponse is not called.
	                                iRes = OnCommunicatingListener.DISCON_IO_FAIL;
	                                break;
	                            }
	                            Log.i("Pass %d bytes feature data to server", byData.length);
	                            if (oLog != null)
	                            {	// save a copy to log folder
	                            	try
									{
										// A failed write to the file is only logged; the upload
										// continues.
										oLog.write(byData);
									} catch (IOException e) 
									{
										Log.w("Write feature data log fail: %s", e, szLog);
									}
	                            }
                        	}
                        } while (!m_bNoMoreData || m_iAva > 0);
                    }
                    else
                    {
                        // A stop request that arrives before the loop starts is reported as
                        // DISCON_CANCEL without sending anything.
                        Log.i("Get stop requirement");
                        iRes = OnCommunicatingListener.DISCON_CANCEL;
                    }
                }
                
                // Both streams are closed whatever the result, and the server stream is closed
                // before onResponse, so the listener reads the response after the whole body has
                // been written.
                if (oLog != null)
                {
                	// Close log
                	try
					{
                		oLog.flush();
						oLog.close();
					}
                	catch (IOException e)
					{
                		Log.w("Close file for feature data log fail: %s", e, szLog);
					}
                }
                if (oOut != null)
                {
                    try
                    {
                        oOut.close();
                    }
                    catch (IOException ioe)
                    {
                        Log.w("Close output stream to \"%s\" fail", ioe, m_oProto.m_szUrl);
                    }
                }
                // Only a clean finish reaches the listener's response handling; a stop that came
                // after the last chunk still turns it into DISCON_CANCEL.
                if (iRes == OnCommunicatingListener.DISCON_FINISH)
                {   // finish to transfer data chunk to server
                    if (m_bStop)
                    {
                        Log.i("Get stop requirement");
                        iRes = OnCommunicatingListener.DISCON_CANCEL;
                        releaseConnection(oConn);
                    }
                    else
                    {
                        // Ask recycling
                        iRes = m_oListener.onResponse(m_oProto.toString(), oConn, m_oExt);
                        // Maps the listener's answer: DISCON_CANCEL (1) means handled and becomes
                        // DISCON_FINISH, -4 and -5 pass through, and any other value, 0 included,
                        // becomes DISCON_REPONSE_INVALID.
                        if (iRes != OnCommunicatingListener.DISCON_CANCEL)
                        {
                            switch (iRes)
                            {
                            case OnCommunicatingListener.DISCON_IO_FAIL:
                            case OnCommunicatingListener.DISCON_REPONSE_INVALID:
                                break;
                            default:
                                iRes = OnCommunicatingListener.DISCON_REPONSE_INVALID;
                                break;                            
                            }
                        }
                        else
                        {
                            iRes = OnCommunicatingListener.DISCON_FINISH;
                        }
                    }
                }
                else
                {
                    releaseConnection(oConn);
                }
            }
            // Disconnected
            m_oListener.onDisconnected(m_oProto.toString(), iRes, m_oExt);
        }
        
        // @}
        
        /**
         * @brief Create and open connection to server
         * @retval URLConnection for output stream or server response
         * @retval null Connection fail
         */
        private URLConnection connectToServ()
        {
            URLConnection oRet = null;
            try
            {
                // The URL is the full SProto string, so the query fields reach the server in the
                // request line; a malformed URL is an IOException too and gives null.
                oRet = MultiPartFormOutputStream.createConnection(new URL(m_oProto.toString()));
            }
            catch (IOException ioe)
            {
                Log.e("Create connection fail: \"%s\"", ioe, m_oProto);
            }
            
            if (oRet != null)
            {   // Set request content type & encoding
                // A fresh multipart boundary goes into the Content-Type header, while the body
                // written by run is the raw feature bytes.
                oRet.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(
                            MultiPartFormOutputStream.createBoundary()));
                // The total length is not known when the upload starts, so the body is declared
                // chunked.
                oRet.setRequestProperty("Transfer-Encoding", "chunked");
                // Set timeout
                oRet.setConnectTimeout(m_oProto.m_iTimeout_Conn);
                oRet.setReadTimeout(m_oProto.m_iTimeout_Read);
                
                try
                {
                    // A connect failure returns null, which run reports as DISCON_CONN_FAIL.
                    oRet.connect();
                }
                catch (IOException e)
                {
                    Log.e("Connecting fail: \"%s\"", e, m_oProto);
                    oRet = null;
                }
            }
            return oRet;
        }
        
        /**
         * @brief Release a connection that is not handed to the listener
         * @param oConn Connection object
         */
        private void releaseConnection(URLConnection oConn)
        {
            if (oConn instanceof HttpURLConnection)
            {
                ((HttpURLConnection) oConn).disconnect();
            }
        }
        
    }// End of ConnRun
    
}
