/*
 * Sends UDP datagrams on background threads and delivers replies, I/O errors and timeouts to one
 * IUdpListener through an Android Handler, so the listener runs on the thread that created the
 * service. Each send takes a new request id from a counter, and the receiver thread tags every
 * incoming packet with the id of the latest send. UDPClient owns one socket that the send threads
 * and the receive loop share. The first send starts its receive thread, and freeService stops that
 * thread and closes the socket.
 */
package com.autonavi.xmgd.networkapp;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class UDPService
{
    /**
     * Replaced on every getService call.
     */
    private static UDPService service_inner = null;
    private IUdpListener who = null;
    private final int UDP_RECEIVED = 1;
    private final int UDP_EXCEPTION = 2;
    private final int UDP_TIMEOUT = 3;
    /**
     * Id of the most recent send; the notify methods compare incoming ids against it.
     */
    private int mRequestId = 0;
	private Handler h;
	private int iRequestIdCounter = 0;
	private UDPClient udpClient = null;


    public interface IUdpListener
    {
        public abstract void onReceived(DatagramPacket datagram, int iRequestID);
        
        public abstract void onTimeout(String reason, int iRequestID);
        
        public abstract void onException(String reason, int iRequestID);
    }

    private UDPService(IUdpListener who)
    {
        this.who = who;
        // Handler() binds to the Looper of the constructing thread, so the service must be built
        // on a thread that has one, such as the main thread.
        h = new Handler() 
         {
          @Override
          public void handleMessage(Message msg) 
          {
           doHandleMessage(msg);
          }
         };

         udpClient = new UDPClient();
    }

    public static UDPService getService(IUdpListener who)
    {
            // Each call builds a new service with its own socket and Handler, replacing the stored
            // one.
            service_inner = new UDPService(who);

        return service_inner;
    }

    public void freeService()
    {
        udpClient.stop();
    }

    /**
     * Writes the new id into requestID[0] for the caller and returns true at once; the first call
     * gets 0, the next 1. The datagram goes out on another thread, so any failure arrives later
     * through onException.
     */
    public boolean sendUdpDatagram(String hostname, int port, byte[] bData, int[] requestID,int listenerId)
    {
		requestID[0]=iRequestIdCounter++;
		mRequestId = requestID[0];
        udpClient.send(hostname, port, bData, requestID[0], listenerId);
        return true;
    }

    public void cancelRequest(int requestID)
    {
    }

    public void cancelCurrentRequest()
    {
    }

    /**
     * Runs on the Handler's thread; arg1 carries the request id captured by the receiver or sender
     * thread.
     */
    private void doHandleMessage(Message msg) 
    {
        if (msg.what == UDP_RECEIVED) 
		{
			notifyReceived((DatagramPacket)msg.obj, msg.arg1);
        }
		else if (msg.what == UDP_EXCEPTION)
		{
			notifyException(((Exception)msg.obj).toString(), msg.arg1);
		} 
		else if (msg.what == UDP_TIMEOUT)
		{
			notifyTimeout((String)msg.obj, msg.arg1);
		}
    }

    // Only results belonging to the most recent request are passed on.
    private void notifyReceived(DatagramPacket datagram, int iRequestID)
    {
		for (int i = 0; i < 10; i++)
		{
			if (iRequestID == mRequestId)
			{
				if (who != null)
					who.onReceived(datagram, iRequestID);
				break;
			}
		}
		
    }
    
    private void notifyTimeout(String reason, int iRequestID)
    {
        for (int i = 0; i < 10; i++)
		{
        	if (iRequestID == mRequestId)
        	{
        		if (who != null)
        			who.onTimeout(reason, iRequestID);
        		break;
        	}
		}
    }
    
    private void notifyException(String reason, int iRequestID)
    {
        for (int i = 0; i < 10; i++)
		{
        	if (iRequestID == mRequestId)
        	{
        		if (who != null)
        			who.onException(reason, iRequestID);
        		break;
        	}
		}
    }

    private final class UDPClient {

    	/**
    	 * Longer datagrams are cut to this size by DatagramPacket.
    	 */
    	private static final int MAX_BUFFER_SIZE = 1024;
    	private DatagramSocket socket = null;
    	private Thread runner = null;
    	/**
    	 * volatile because stop runs on a different thread from the receive loop.
    	 */
    	private volatile boolean stopFlag = false;
    	private int requestId;
    	private int listenerId;
    	/**
    	 * Written by send threads and read by the receive loop; remotePort is written before
    	 * remoteAddress, so a reader that sees the new address also sees the new port.
    	 */
    	private volatile InetAddress remoteAddress = null;
    	private volatile int remotePort = -1;

    	public UDPClient() 
    	{
    		try 
    		{
    			socket = new DatagramSocket();
    		} 
    		catch (SocketException e) 
    		{
    		}
        }

    	public synchronized void start() 
    	{
    		if (runner == null) 
    		{
    			runner = new Thread(new Runnable(){
    			 public void run() 
    			 {
    				 doThreadRun();
    			 }
    			});
    			runner.setDaemon(false);
    			runner.start();
    		}
    	}

    	/**
    	 * interrupt does not wake a blocking DatagramSocket.receive, but closing the socket does:
    	 * receive throws, the loop reports an exception, then sees stopFlag and exits.
    	 */
    	public synchronized void stop() 
    	{
    		if (runner != null) 
    		{
    			stopFlag = true;
    			runner.interrupt();
    			runner = null;
    		}
    		socket.close();
    		socket = null;
    	}

	    public void doThreadRun() 
	    {
	    	while (!stopFlag) 
	    	{
		    	try 
		    	{
		    		// A fresh buffer per packet, because the packet is handed to the Handler
		    		// thread and a reused buffer would be overwritten by the next receive.
		    		byte buffer[] = new byte[MAX_BUFFER_SIZE];
		    		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		    		socket.receive(packet);
		    		// Until the first send sets remoteAddress, every packet is dropped here.
		    		if (!isFromRemote(packet))
		    			continue;
		    		// requestId is whatever the latest send set, so a reply is tagged with the
		    		// newest id even if it answers an older request.
		    		Message msg = h.obtainMessage(UDP_RECEIVED,
		    				requestId, 0, packet);
		    		h.sendMessage(msg);
		    	} 
		    	catch(SocketTimeoutException sTo)
		    	{
		    		Message msg = h.obtainMessage(UDP_TIMEOUT,
	    					requestId, 0, sTo);
	    			h.sendMessage(msg);
		    	}
		    	catch(IOException e)
		    	{
		    		Message msg = h.obtainMessage(UDP_EXCEPTION,
		    				requestId, 0, e);
		    		h.sendMessage(msg);
		    	}
	    	}
	    }

	    private boolean isFromRemote(DatagramPacket packet)
	    {
	    	InetAddress expected = remoteAddress;
	    	return expected != null
	    			&& expected.equals(packet.getAddress())
	    			&& packet.getPort() == remotePort;
	    }

	    public void send(final String hostname, final int port, final byte[] bData, final int requestId, final int listenerId) 
	    {
	    	// Moves the host name lookup and the send off the caller's thread.
	    	new Thread() 
	    	{
	    		@Override
	    		public void run() 
	    		{
	    			send(hostname, port, bData, requestId);
	    		}
	    	}.start();
	    }

	    private void send(String hostname, int port, byte[] bData, int requestId) 
	    {
	    	try 
	    	{
	    		// The receive thread is started lazily, on the first send.
	    		if (runner == null)
	    			start();
	    		synchronized (this)
	    		{
	    			if (requestId > this.requestId)
	    				this.requestId = requestId;
	    		}
	    		InetAddress address = InetAddress.getByName(hostname);
	    		// Set before sending so isFromRemote accepts the reply as soon as it arrives.
	    		remotePort = port;
	    		remoteAddress = address;
	    		DatagramPacket datagram = new DatagramPacket(bData, bData.length, 
	    				address, port);

	    		socket.send(datagram);
	    	}
	    	catch(IOException e)
	    	{
	    		// Only this path puts listenerId in arg2; doHandleMessage ignores it.
	    		Message msg = h.obtainMessage(UDP_EXCEPTION,
	    				requestId, listenerId, e);
	    		h.sendMessage(msg);
	    	}
	    }
    }
}
