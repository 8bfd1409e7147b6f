/*
 * Opens a connection for a multipart upload, with a boundary-based content type and 10-second
 * connect and read timeouts. Any exception is printed, and the method returns whatever connection
 * exists at that point, possibly null.
 */
package com.prilaren.VR_Demo.voicego.http;

import java.net.URL;
import java.net.URLConnection;

class UrlConnection {
	public static URLConnection init(URL url, String boundary){
		URLConnection urlConn = null;
		try{
			urlConn = MultiPartFormOutputStream.createConnection(url);
			urlConn.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(boundary));
			urlConn.setConnectTimeout(Constants.TIMEOUT);
			urlConn.setReadTimeout(Constants.TIMEOUT);
		}
		catch(Exception  e){
			e.printStackTrace();
		}
		
		return urlConn;
	}
}
