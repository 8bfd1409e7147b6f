/*
 * Loads images from URLs into ImageViews on background threads. Each decoded Drawable is cached
 * behind a soft reference keyed by URL, so the garbage collector can reclaim it. getImageOnThread
 * uses a cached drawable that is still live; otherwise it removes the cleared entry, downloads on
 * a new thread and posts the result back through a Handler. All access to the shared map is
 * synchronized on the map.
 */
package com.autonavi.xmgd.networkapp;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class NetImageManager {
	private static HashMap<String, SoftReference<Drawable>> sDrawableMap = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Downloads, decodes and caches the image. I/O and URL errors are swallowed and yield null.
	 */
	private static Drawable getImage(String urlString) {
		Drawable s = null;
		try {
			Drawable drawable = Drawable.createFromStream(
					fetch(urlString),
					"src");
			SoftReference<Drawable> softReference = new SoftReference<Drawable>(
					drawable);
			synchronized (sDrawableMap) {
				sDrawableMap.put(urlString, softReference);
			}
			s = softReference.get();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}

		return s;
	}

	public static void getImageOnThread(final String urlString,
			final ImageView imageView) {
		SoftReference<Drawable> softReference;
		synchronized (sDrawableMap) {
			softReference = sDrawableMap.get(urlString);
		}
		if (softReference != null) {
			Drawable d = softReference.get();
			if (d != null) {
				imageView.setImageDrawable(softReference.get());
				return;
			} else {
				synchronized (sDrawableMap) {
					sDrawableMap.remove(urlString);
				}
			}
		}
		// Created on the calling thread, so that thread needs a Looper, as the UI thread has.
		// handleMessage can receive null when the download failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageView.setImageDrawable((Drawable) message.obj);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = getImage(urlString);
				Message message = handler.obtainMessage(1, drawable);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Reads the whole entity into memory before returning, so the connection manager can be shut
	 * down in finally without closing the stream the caller decodes.
	 */
	private static InputStream fetch(String urlString)
			throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			return new ByteArrayInputStream(
					EntityUtils.toByteArray(response.getEntity()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
