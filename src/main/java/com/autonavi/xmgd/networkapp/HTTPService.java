/*
 * Runs HTTP GET and POST requests on a pool of ten worker threads and reports progress and results
 * to registered listeners on the thread that owns the Handler. A submit call claims one of ten
 * request slots held in parallel arrays, gives the request a new id, and either starts it at once
 * or leaves it Waiting. Each NetworkHandler reads the response and posts coded Messages back.
 * doHandleMessage sends each one to the listener found by listenerId, frees the slot and lets
 * doNextTask start a waiting request. The slot arrays, counters and listener list are read and
 * written without locking.
 */
package com.autonavi.xmgd.networkapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.autonavi.xmgd.middleware.app.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Singleton with a private constructor: getService builds it on first use and freeService discards
 * it.
 */
public final class HTTPService {
	
	/**
	 * Values of Message.what posted from worker threads. arg1 carries the request id, arg2 the
	 * listener id, and obj the payload: the cumulative byte count, a GDData or the caught
	 * exception.
	 */
	private static final int REQUEST_STATUS_CHANGED = 0;
	private static final int REQUEST_FINISH = 1;
	private static final int REQUEST_BYTE_RECEIVED = 2;
	private static final int HTTP_EXCEPTION = 3;
	/**
	 * Codes 3 and 5 to 7 fall to the default branch of doHandleMessage and reach the listener as
	 * onHttpException; only 1, 2, 4 and 8 have their own callbacks.
	 */
	private static final int HTTP_SOCKETTIMEOUT = 4;
	private static final int HTTP_MalformedURL = 5;
	private static final int HTTP_ProtocolException = 6;
	private static final int HTTP_IOException = 7;
	private static final int HTTP_TASK_CANCELED = 8;
	
	// user listener
	public interface IHttpListener {
		/**
		 * Callbacks run on the Handler's thread. bytes is the running total so far, not the size
		 * of the latest chunk.
		 */
		public void onHttpRequestByteReceived(int bytes, int requestId, int listenerId);
		/**
		 * aStream can be longer than the response; only its first length bytes are data.
		 */
		public void onHttpRequestFinish(byte[] aStream, int length, int requestId, int listenerId);
		
		public void onHttpException(Exception e, int requestId, int listenerId);
		public void onHttpTimeOut(String error, int requestId, int listenerId);
		/**
		 * Receives whatever was read before the interrupt was noticed.
		 */
		public void onHttpTaskCanceled(byte[] aStream, int length, int requestId, int listenerId);
	}
	
	/**
	 * Pairs a listener with the id that requests name. One listener object may be registered under
	 * several ids.
	 */
	private final class Client {
		public int listenerId;
    	public IHttpListener who;
    }
	
	/**
	 * Carries a response buffer across the Handler together with its valid length, because the
	 * buffer's array can be larger than the data.
	 */
	private final class GDData {
		public byte[] stream;// data
		public int bytes; //length

		public GDData(byte[] aStream, int aBytes) {
			stream = aStream;
			bytes = aBytes;
		}
	}
	
	/**
	 * Runnable submitted to the worker pool for one request. It never touches the slot arrays and
	 * reports back only through handler messages.
	 */
	class NetworkHandler implements java.lang.Runnable {
		
		private int mode; // 1 : GET mode; 2 : post mode
		private String aUrl;
		private byte[] stream = null;
		private int taskId;
		private int listenerId;
		private int timeoutMillis;
		
		/**
		 * GET constructor. timeoutSeconds is scaled to milliseconds, so 15 gives 15000; 0 or less
		 * leaves the connection defaults in place.
		 */
		NetworkHandler(String aUrl, int reqId, int listenerId, int timeoutSeconds) {
			this.aUrl = aUrl;
			this.taskId = reqId;
			this.mode = 1;
			this.listenerId = listenerId;
			this.timeoutMillis = timeoutSeconds * 1000;
		}
		
		/**
		 * POST constructor. aStream is kept by reference and written later as the request body.
		 */
		NetworkHandler(String aUrl, byte[] aStream, int reqId, int listenerId, int timeoutSeconds) {
			this.aUrl = aUrl;
			this.taskId = reqId;
			this.mode = 2;
			this.stream = aStream;
			this.listenerId = listenerId;
			this.timeoutMillis = timeoutSeconds * 1000;
		}
		
		public void run() {
			if (mode == 1) {
				doGet();
			} else {
				doPost();
			}
		}
		
		/**
		 * Opens the connection, through the carrier proxy when needProxy returns one, and reads
		 * the body in chunks of up to 1024 bytes. It posts one progress message per chunk and ends
		 * with FINISH, TASK_CANCELED or an error code.
		 */
		private void doGet() {
			int bytesReceived = 0;
			HttpURLConnection conn = null;
			try {
				Proxy androidProxy = needProxy();
				if(androidProxy!= null){
					int startUrlPos = aUrl.indexOf("//");
					int onlineHostIndex = aUrl.indexOf('/', startUrlPos + 2);
					if (onlineHostIndex < 0) onlineHostIndex = aUrl.length();
					String onlineHostString = aUrl.substring(startUrlPos + 2, onlineHostIndex);
				
					InetSocketAddress proxySocket = (InetSocketAddress)androidProxy.address();
					String proxyAddress = proxySocket.getHostName() + ":" + proxySocket.getPort();
					URL url = new URL(aUrl.replace(onlineHostString, proxyAddress));
					conn = (HttpURLConnection)url.openConnection(androidProxy);				
					conn.setRequestProperty("X-Online-Host", onlineHostString);
				}else{
					URL url = new URL(aUrl);
					conn = (HttpURLConnection)url.openConnection();
				}
				// 初始化远程连接
				conn.setDoInput(true);
				if (timeoutMillis > 0) {
					conn.setReadTimeout(timeoutMillis);
					conn.setConnectTimeout(timeoutMillis);
				}
				// 远程连接
				conn.connect();
				int responseCode = conn.getResponseCode();
				
				InputStream inStream = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(inStream);
				final int BUFF_SIZ = 1024;
				
				ByteArrayBuffer buffer = new ByteArrayBuffer(BUFF_SIZ);
				
				byte[] bis_buf = new byte[BUFF_SIZ];
				int bis_bytes = 0;
				boolean taskCanceled = false;
				try {
					// read returns -1 at end of stream, which ends the loop. The interrupt flag is
					// checked only after a chunk arrives, so a cancel during a blocked read takes
					// effect when that read returns.
					while (0 < (bis_bytes = bis.read(bis_buf))) {
						if (Thread.interrupted()) {
							Log.i("httpservice", "wa, interrupted!");
							taskCanceled = true;
							break;
						}
						
						// The count is cumulative: chunks of 1024 and 300 bytes post 1024 and then
						// 1324.
						bytesReceived += bis_bytes;

						buffer.append(bis_buf, 0, bis_bytes);
						
						Message msg = handler.obtainMessage(REQUEST_BYTE_RECEIVED, taskId, listenerId, bytesReceived);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(HTTP_EXCEPTION, taskId, listenerId, e);
					handler.sendMessage(msg);
					try {
						bis.close();
					} catch (IOException ioe) {
						// already reported
					}
					return;
				}
				
				// 依次关闭resource
				bis.close();
				
				// buffer.buffer() is the backing array, which can be longer than the data;
				// bytesReceived marks where the valid data ends.
				GDData data = new GDData(buffer.buffer(), bytesReceived);
				if (true == taskCanceled) {
					// task canceled, no other processors.
					Message msg = handler.obtainMessage(HTTP_TASK_CANCELED, taskId, listenerId, data);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(REQUEST_FINISH, taskId, listenerId, data);
					handler.sendMessage(msg);
				}
			} catch (SocketTimeoutException e) {
				Message msg = handler.obtainMessage(HTTP_SOCKETTIMEOUT, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (MalformedURLException e) {
				Message msg = handler.obtainMessage(HTTP_MalformedURL, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (ProtocolException e) {
				Message msg = handler.obtainMessage(HTTP_ProtocolException, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = handler.obtainMessage(HTTP_IOException, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = handler.obtainMessage(HTTP_EXCEPTION, taskId, listenerId, e);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Follows the same flow as doGet, but first sends stream as the POST body with an explicit
		 * Content-Length. It then reads the response in chunks of up to 2048 bytes.
		 */
		private void doPost() {
			int bytesReceived = 0;
			
			HttpURLConnection conn = null;
			try {
				Proxy androidProxy = needProxy();
				if(androidProxy!= null){
					int startUrlPos = aUrl.indexOf("//");
					int onlineHostIndex = aUrl.indexOf('/', startUrlPos + 2);
					if (onlineHostIndex < 0) onlineHostIndex = aUrl.length();
					String onlineHostString = aUrl.substring(startUrlPos + 2, onlineHostIndex);
					
					InetSocketAddress proxySocket = (InetSocketAddress)androidProxy.address();
					String proxyAddress = proxySocket.getHostName() + ":" + proxySocket.getPort();
					URL url = new URL(aUrl.replace(onlineHostString, proxyAddress));
					conn = (HttpURLConnection)url.openConnection(androidProxy);				
					conn.setRequestProperty("X-Online-Host", onlineHostString);
				}else{
					URL url = new URL(aUrl);
					conn = (HttpURLConnection)url.openConnection();
				}
				
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				conn.setRequestMethod("POST");
				// A null body throws here and is reported as HTTP_EXCEPTION.
				conn.setRequestProperty("Content-Length", Integer.toString(this.stream.length));
				
				if (timeoutMillis > 0) {
					conn.setReadTimeout(timeoutMillis);
					conn.setConnectTimeout(timeoutMillis);
				}
				
				// write bytes data to server
				OutputStream os = conn.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(os);
				conn.connect();
				bos.write(stream);
				bos.flush();
				bos.close();
				// 远程连接
				int response = conn.getResponseCode();
				
				// get the response from server
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				final int BUFF_SIZ = 1024;
				
				ByteArrayBuffer buffer = new ByteArrayBuffer(BUFF_SIZ);
				
				byte[] bis_buf = new byte[BUFF_SIZ*2];
				int bis_bytes = 0;
				boolean taskCanceled = false;
				try {
					while (0 < (bis_bytes = bis.read(bis_buf))) {
						if (Thread.interrupted()) {
							// task canceled
							Log.i("httpservice", "wa, interrupted!");
							taskCanceled = true;
							break;
						}
						
						bytesReceived += bis_bytes;
						
						buffer.append(bis_buf, 0, bis_bytes);
						
						Message msg = handler.obtainMessage(REQUEST_BYTE_RECEIVED, taskId, listenerId, bytesReceived);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(HTTP_EXCEPTION, taskId, listenerId, e);
					handler.sendMessage(msg);
					try {
						bis.close();
					} catch (IOException ioe) {
						// already reported
					}
					return;
				}
				
				// 依次关闭resource
				bis.close();
				
				GDData data = new GDData(buffer.buffer(), bytesReceived);
				if (true == taskCanceled) {
					// task canceled, no other processors.
					Message msg = handler.obtainMessage(HTTP_TASK_CANCELED, taskId, listenerId, data);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(REQUEST_FINISH, taskId, listenerId, data);
					handler.sendMessage(msg);
				}
			} catch (SocketTimeoutException e) {
				Message msg = handler.obtainMessage(HTTP_SOCKETTIMEOUT, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (MalformedURLException e) {
				Message msg = handler.obtainMessage(HTTP_MalformedURL, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (ProtocolException e) {
				Message msg = handler.obtainMessage(HTTP_ProtocolException, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = handler.obtainMessage(HTTP_IOException, taskId, listenerId, e);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = handler.obtainMessage(HTTP_EXCEPTION, taskId, listenerId, e);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Shuts the pool down and drops the singleton. The next getService builds a new instance with
	 * empty slots and no listeners.
	 */
	public void freeService() {
		destructor();
	}
	
	/**
	 * Created lazily by getService and cleared by destructor.
	 */
	static private HTTPService service_inner = null;
	// constants
	private static int iRequestIdCounter = 0;
	/**
	 * Slot states: Idle is free, Waiting is recorded but not yet started, and Pending has been
	 * submitted to the pool.
	 */
	public final static int ERequest_Waiting = 0;
	public final static int ERequest_Pending = 1;
	public final static int ERequest_Idle = 2;

	// member variables
	private ArrayList<Client> clients = new ArrayList<Client>();
	/**
	 * Ten request slots stored as parallel arrays indexed by slot. A freed slot keeps its old id,
	 * so cancelRequest also checks the state when it matches by id.
	 */
	private int[] iRequestId = new int[10];
	private int[] iRequestType = new int[10];
	private int[] iRequestState = new int[10];
	private int[] iTimeoutSecond = new int[10];
	private int[] iListenerId = new int[10];
	private String[] iUrl = new String[10];
	private	byte[][] iStream = new byte[10][];
	/**
	 * Number of non-Idle slots. A submit that finds it at 10 after incrementing leaves its slot
	 * Waiting.
	 */
	private int iRequestCount = 0;
	/**
	 * Maps each request id to its Future so cancelRequest can interrupt the worker. The entry is
	 * removed once a final (non-progress) message for that id has been handled.
	 */
	private final HashMap<Integer,Future<?>> mRunningTasks = new HashMap<Integer,Future<?>>();
	/**
	 * Ids whose messages must be dropped until a final one arrives. The list is created on the
	 * first cancelRequest.
	 */
	private ArrayList<Integer> mCanceledRequest;
	private ExecutorService worker = null;
	/**
	 * Holds only the Future of the most recently submitted task, and cancel() acts on this one.
	 */
	private Future<?> future;
	/**
	 * Built in constructor on the calling thread's Looper, so every doX method and listener
	 * callback runs on that thread.
	 */
	private Handler handler;
	
	// methods
	public static HTTPService getService() {
		// The first call also decides which thread receives callbacks, through the Handler made in
		// constructor.
		if (null == service_inner) {
			service_inner = new HTTPService();
		}
		return service_inner;
	}
	
	public static boolean serviceExisted() {
		if (null == service_inner) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Rejects only an exact repeat of the same object with the same id. Two different objects can
	 * share an id, and then getListener returns the one registered first.
	 */
	public boolean registerListener(IHttpListener who, int listenerId) {
		for (Client c : clients) {
			if (c.who == who) {
				if (c.listenerId == listenerId) {
					return false;
				}
			}
		}
		
		Client newClient = new Client();
		newClient.listenerId = listenerId;
		newClient.who = who;
		clients.add(newClient);
		return true;
	}
	
	/**
	 * Removes only the first entry for this object, so a listener registered under several ids
	 * needs one call per id.
	 */
	public boolean unregisterListener(IHttpListener who) {
		for (Iterator<Client> iterator = clients.iterator(); iterator.hasNext(); ) {
	    	Client c = iterator.next();
	    	if (c.who == who) {
	    		iterator.remove();
	    		return true;
	    	}
	    }
		return false;
	}
	
	/**
	 * Claims the lowest Idle slot, or returns false when all ten are busy. The new id comes back
	 * in requestId[0], and ids keep increasing across requests. While the count stays at nine or
	 * less after incrementing, the GET starts at once; the tenth concurrent request stays Waiting
	 * for doNextTask.
	 */
	public boolean submitDownloadRequest(String aURL, int[] requestId, int listenerId, int timeoutSecond) { // get, timeout is in seconds.
		int i;
		for(i=0;i<10;i++)
		{
			if (iRequestState[i] == ERequest_Idle)
				break;
		}
		if(i>=10) return false;
		
		iRequestState[i] = ERequest_Waiting;
		requestId[0] = iRequestIdCounter++;
		iRequestId[i] = requestId[0];
		iTimeoutSecond[i] = timeoutSecond;
		iListenerId[i] = listenerId;
		iRequestType[i] = 0;
		iUrl[i] = aURL;
		
		iRequestCount ++;
		if (iRequestCount < 10) {
			iRequestState[i] = ERequest_Pending;
			get(aURL, requestId[0], listenerId, timeoutSecond);
		}
		
		return true;
	}
	
	/**
	 * Works like submitDownloadRequest, but marks the slot as type 1 and stores aStream so that a
	 * deferred start in doNextTask can still post it.
	 */
	public boolean submitUploadRequest(String aURL, byte[] aStream, int[] requestId, int listenerId, int timeoutSecond) { // post
		int i;
		for(i=0;i<10;i++)
		{
			if (iRequestState[i] == ERequest_Idle)
				break;
		}
		if(i>=10) return false;
		
		iRequestState[i] = ERequest_Waiting;
		requestId[0] = iRequestIdCounter++;
		iRequestId[i] = requestId[0];
		iTimeoutSecond[i] = timeoutSecond;
		iListenerId[i] = listenerId;
		iRequestType[i] = 1;
		iUrl[i] = aURL;
		iStream[i] = aStream;
		
		iRequestCount ++;
		if (iRequestCount < 10) {
			iRequestState[i] = ERequest_Pending;
			post(aURL, aStream, requestId[0], listenerId, timeoutSecond);
		}
		
		return true;
	}
	
	/**
	 * Interrupts the worker if its Future is still mapped, frees the slot at once, and records the
	 * id so its remaining messages are swallowed. An Idle slot holding a matching old id is
	 * skipped so the search goes on. doNextTask is not called here.
	 */
	public void cancelRequest(int requestId) {
		for (int i = 0; i < 10; i++) {
			if (requestId == iRequestId[i]) {
				
				if (iRequestState[i] == ERequest_Idle) {
					continue;
				} else {
					// cancel the task
					if (null == mCanceledRequest) {
						mCanceledRequest = new ArrayList<Integer>();
					}
					Future<?> task = mRunningTasks.remove(requestId);
					if (null != task) {
						task.cancel(true);
					}
					mCanceledRequest.add(requestId);
					iRequestCount--;
					iRequestState[i] = ERequest_Idle;
				}
				
				break;
			}
		}
	}
	
	/**
	 * Cancels the mapped Future of each Pending slot with interruption.
	 * Slot states are not changed here; a slot is freed only when a later worker message for it is
	 * handled.
	 */
	public void cancelCurrentRequest() {
		for(int i = 0; i<10; i++) {
			if(ERequest_Pending == iRequestState[i]) {
				if(iRequestState[i] != ERequest_Idle) {
					Future<?> task = mRunningTasks.get(iRequestId[i]);
					if (null != task) {
						task.cancel(true);
					}
				}
			}
		}
	}
	
	/**
	 * Returns an HTTP proxy built from the system default host and port when the active network
	 * type is MOBILE and a default host is set. Otherwise it returns null, which means a direct
	 * connection.
	 */
	private Proxy needProxy(){
		Proxy tempProxy=null;
		Context mContext=App.getApp().getApplicationContext();
		if(mContext==null){
			return tempProxy;
		}
		ConnectivityManager mConnectMgr=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(mConnectMgr.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("MOBILE") && android.net.Proxy.getDefaultHost()!=null){
			tempProxy=new Proxy(Proxy.Type.HTTP,new InetSocketAddress(android.net.Proxy.getDefaultHost(),android.net.Proxy.getDefaultPort()));
		}
		return tempProxy;
	}

	private HTTPService() {
		constructor();
	}
	
	/**
	 * Sets up a fixed pool of ten threads, marks every slot Idle and builds the Handler.
	 */
	private void constructor() {
		worker = Executors.newFixedThreadPool(10);
		for(int i = 0; i < 10; i++) {
			iRequestState[i] = ERequest_Idle;
		}
		iRequestCount = 0;
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
			}
		};
	}
	
	/**
	 * Blocks the caller for up to 12 seconds in total, in two waits of 6 seconds. service_inner is
	 * cleared only after the pool has stopped.
	 */
	private void destructor() {
		worker.shutdown();           
		try {
			if (!worker.awaitTermination(6, TimeUnit.SECONDS)) {
				// 超时的时候向线程池中所有的线程发出中断(interrupted)。
				worker.shutdownNow();
				worker.awaitTermination(6, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// awaitTermination方法被中断的时候也中止线程池中全部的线程的执行。
			worker.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
		
		service_inner = null;
	}
	
	// handler of messages
	private void doHandleMessage(Message msg) {
		// A request listed in mCanceledRequest has its messages dropped; its entry is used up by
		// the first message that is not a progress report.
		final int requestId = msg.arg1;
		
		if (mCanceledRequest != null) {
			int idx = mCanceledRequest.indexOf(msg.arg1);
			if (idx >= 0) {
				// cancelled
				if (msg.what != REQUEST_BYTE_RECEIVED) {
					mCanceledRequest.remove(idx);
				}
				return;
			}
		}
		
		// Codes without their own case, including MalformedURL, ProtocolException and IOException,
		// take the default branch, which casts obj to Exception.
		switch (msg.what) {
		case REQUEST_FINISH:
			{
				GDData data = (GDData) msg.obj;
				doRequestFinish(data.stream, data.bytes, msg.arg1, msg.arg2);
			}
			break;
		case REQUEST_BYTE_RECEIVED:
			// obj is the boxed cumulative count sent by the worker.
			doRequestByteReceived((Integer)msg.obj, msg.arg1, msg.arg2);
			break;
		case HTTP_SOCKETTIMEOUT:
			doTimeOut((SocketTimeoutException)msg.obj, msg.arg1, msg.arg2);
			break;
		case HTTP_TASK_CANCELED:
			{
				GDData data = (GDData) msg.obj;
				doTaskCanceled(data.stream, data.bytes, msg.arg1, msg.arg2);
			}
			break;
		default:
			doException((Exception)msg.obj, msg.arg1, msg.arg2);
			break;
		}
		
		if (msg.what != REQUEST_BYTE_RECEIVED) {
			mRunningTasks.remove(requestId);
		}
	}
	
	// local call to execute the tasks one by one
	private void doNextTask() {
		// Starts at most one request, and only when no slot is Pending. It picks the lowest-index
		// Waiting slot, not the oldest one. Type 0 goes to get and type 1 goes to post.
		final int count = iRequestId.length;
		for (int i  = 0; i < count; i++) {
			if (ERequest_Pending == iRequestState[i]) {
				// already one is pending
				return;
			}
		}
		
		for (int i  = 0; i < count; i++) {
			if (ERequest_Waiting == iRequestState[i]) {
				// find a waiting item, invoke it
				if (0 == iRequestType[i]) {
					iRequestState[i] = ERequest_Pending;
					this.get(iUrl[i], iRequestId[i], iListenerId[i], iTimeoutSecond[i]);
				} else if (1 == iRequestType[i]) {
					iRequestState[i] = ERequest_Pending;
					this.post(iUrl[i], iStream[i], iRequestId[i], iListenerId[i], iTimeoutSecond[i]);
				}
				break;
			}
		}
	}
	
	// http methods
	private boolean get(String aURL, int requestId, int listenerId, int timeoutSeconds) 
	{ // timeout is in seconds.
		// A RejectedExecutionException, such as after freeService has shut the pool down, is
		// reported to the listener as an exception here. post has no such catch, so there it
		// reaches the caller.
		try {
			future = worker.submit(new NetworkHandler(aURL, requestId, listenerId, timeoutSeconds));
		} catch (RejectedExecutionException ree) {
			// the task is rejected.
			handler.sendMessage(handler.obtainMessage(HTTP_EXCEPTION, requestId, listenerId, ree));
			return false;
		}
		mRunningTasks.put(requestId, future);

		return true;
	}
	
	private boolean post(String aUrl, byte[] aStream, int requestId, int listenerId, int timeoutSeconds) 
	{ // timeout in seconds.
		future = worker.submit(new NetworkHandler(aUrl, aStream, requestId, listenerId, timeoutSeconds));
		mRunningTasks.put(requestId, future);
		
		return true;
	}

	/**
	 * Cancels with interruption, which the worker sees through Thread.interrupted in its read
	 * loop. Returns false if nothing has been submitted yet or the task has already finished.
	 */
	private boolean cancel() {
		boolean bRet = false;
		if(null != future) {
			bRet = future.cancel(true);			
			Log.i("httpservice", "cancel == " + bRet);
		}
		
		return bRet;
	}
	
	/**
	 * Matches on listenerId alone and returns the first client with that id. A null result means
	 * the event is dropped.
	 */
	private IHttpListener getListener(int listenerId) {
		for (Client c : clients) {
			if (c.listenerId == listenerId) {
				return c.who;
			}
		}
		
		return null;
	}
	
	// 以下doX方法运行在UI線程中
	private void doRequestFinish(byte[] aStream, int length, int requestId, int listenerId) {
		// Frees the slot whose id matches, notifies the listener, and then tries to start a
		// waiting request. If no slot matches, only doNextTask runs.
		for (int i = 0; i < 10; i++) {
			if (requestId == iRequestId[i]) {
				iRequestCount--;
				iRequestState[i] = ERequest_Idle;
				
				IHttpListener listener = getListener(listenerId); 
				if (null != listener) {
					listener.onHttpRequestFinish(aStream, length, requestId, listenerId);
				}
				
				break;
			}
		}
		
		doNextTask();
	}
	
	/**
	 * Releases the slot in the same way as doRequestFinish, but hands the partial data to
	 * onHttpTaskCanceled.
	 */
	private void doTaskCanceled(byte[] aStream, int length, int requestId, int listenerId) {
		for (int i = 0; i < 10; i++) {
			if (requestId == iRequestId[i]) {
				iRequestCount--;
				iRequestState[i] = ERequest_Idle;
				
				IHttpListener listener = getListener(listenerId); 
				if (null != listener) {
					listener.onHttpTaskCanceled(aStream, length, requestId, listenerId);
				}
				
				break;
			}
		}
		
		doNextTask();
	}
	
	/**
	 * Progress only: the slot is left unchanged and no next task is started.
	 */
	private void doRequestByteReceived(int byteLen, int requestId, int listenerId) {
		for (int i = 0; i < 10; i++) {
			if (requestId == iRequestId[i]) {
				
				IHttpListener listener = getListener(listenerId); 
				if (null != listener) {
					listener.onHttpRequestByteReceived(byteLen, requestId, listenerId);
				}
				
				break;
			}
		}
	}
	
	/**
	 * Releases the slot in the same way as doRequestFinish and passes the exception on unchanged.
	 */
	private void doException(Exception e, int requestId, int listenerId) {
		for (int i = 0; i < 10; i++) {
			if (requestId == iRequestId[i]) {
				iRequestCount--;
				iRequestState[i] = ERequest_Idle;
				
				IHttpListener listener = getListener(listenerId); 
				if (null != listener) {
					listener.onHttpException(e, requestId, listenerId);
				}
				
				break;
			}
		}
		
		doNextTask();
	}
	
	/**
	 * Passes the exception's text, not the exception object, to onHttpTimeOut.
	 */
	private void doTimeOut(SocketTimeoutException e, int requestId, int listenerId) {
		for (int i = 0; i < 10; i++) {
			if (requestId == iRequestId[i]) {
				iRequestCount--;
				iRequestState[i] = ERequest_Idle;
				
				IHttpListener listener = getListener(listenerId); 
				if (null != listener) {
					listener.onHttpTimeOut(e.toString(), requestId, listenerId);
				}
				
				break;
			}
		}
		
		doNextTask();
	}
	
}
