/*
 * Writes a multipart/form-data body: plain fields, and one part whose data is streamed in pieces
 * (chunkStart, then chunkContinue for each piece). close ends the open part and the body with the
 * closing boundary.
 */
package com.prilaren.VR_Demo.voicego.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MultiPartFormOutputStream {
	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";
	
	private DataOutputStream	mOut;
	private String				mBoundary;
	/**
	 * True while a file part's data is open. The next field, part or close ends it first with the
	 * line break that endChunk writes.
	 */
	private boolean				mInChunk = false;
	
	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		mOut = new DataOutputStream(os);
		mBoundary = boundary;
	}
	
	public static URLConnection createConnection(URL url) throws IOException {
		URLConnection urlConn = url.openConnection();
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		return urlConn;
	}
	
	/**
	 * The boundary is dashes plus the current time in hex, so two bodies made in the same
	 * millisecond share it.
	 */
	public static String createBoundary() {
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
	}
	
	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}
	
	public void writeField(String name, int value) throws IOException {
		writeField(name, Integer.toString(value));
	}
	
	/**
	 * Each field opens with "--" and the boundary, then a disposition header, a blank line and the
	 * value as UTF-8.
	 */
	public void writeField(String name, String value) throws IOException {
		endChunk();
		mOut.writeBytes(PREFIX + mBoundary + NEWLINE);
		mOut.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE);
		mOut.writeBytes(NEWLINE);
		mOut.write(value.getBytes("UTF-8"));
		mOut.writeBytes(NEWLINE);
		mOut.flush();
	}
	
	public void chunkStart(String name, String mimeType, String fileName) throws IOException {
		endChunk();
		mOut.writeBytes(PREFIX + mBoundary + NEWLINE);
		mOut.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + NEWLINE);
		mOut.writeBytes("Content-Type: " + mimeType + NEWLINE);
		mOut.writeBytes(NEWLINE);
		mOut.flush();
		mInChunk = true;
	}
	
	/**
	 * Meant to follow chunkStart; the bytes go out unchanged and are not checked against the
	 * boundary.
	 */
	public void chunkContinue(byte[] data) throws IOException {
		mOut.write(data);
		mOut.flush();
	}
	
	public void close() throws IOException {
		endChunk();
		// The closing boundary has "--" after it as well, and the underlying stream is closed with
		// it.
		mOut.writeBytes(PREFIX + mBoundary + PREFIX + NEWLINE);
		mOut.flush();
		mOut.close();
	}
	
	private void endChunk() throws IOException {
		if (mInChunk) {
			mOut.writeBytes(NEWLINE);
			mInChunk = false;
		}
	}
}
