/*
 * Writes and reads a geotag in JPEG bytes. saveJepg copies the start marker and the first segment,
 * then inserts a comment segment (marker FF FE) holding the "(geotag)" sign and two big-endian
 * ints for longitude and latitude, then the rest of the image. readLonLatFromJepg reads them back
 * from that position. sendMMS shares the file with the text "(geotag)lon,lat", which parseMessage
 * turns back into ints. One instance is shared, and each getInstance call replaces its context.
 */
package com.autonavi.xmgd.toolbox.gpscamera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.autonavi.xmgd.middleware.app.App;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GpsCamera {
	private static GpsCamera instance = null;
	private Context mContext = null;
	private String sign = "(geotag)";
	/**
	 * Reusable read buffer sized to the sign, 8 bytes, shared by every read on the single
	 * instance.
	 */
	private byte[] buf = new byte[sign.length()];

	private GpsCamera() {

	}

	private GpsCamera(Context context) {
		mContext = context;
	}

	public static GpsCamera getInstance(Context context) {
		if (instance == null) {
			instance = new GpsCamera(context);
		}
		// The newest context is kept so sendMMS starts its activity from the caller's current
		// screen.
		instance.mContext = context;
		return instance;
	}

	public int[] readLonLatFromJepg(String jepgName) {
		File file = new File(jepgName);
		int[] result = new int[2];
		try {
			FileInputStream fs = new FileInputStream(file);
			DataInputStream ds = new DataInputStream(fs);
			ds.skip(4);
			// Skips 4 bytes of start and segment markers, reads the first segment's length L, then
			// skips L+2 to land on the sign. Example: L=16 means the segment ends at offset 20,
			// and 6+18=24 is past the new marker and its length bytes.
			ds.skip(ds.readUnsignedShort()+2);
			ds.read(buf, 0, buf.length);
			if (!sign.equals(new String(buf))) {
				ds.close();
				return null;
			}
			result[0] = ds.readInt();
			result[1] = ds.readInt();
			ds.close();
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	public int[] parseMessage(String msg) {
		if (msg.startsWith(sign)) {
			int[] loc = null;
			try {
				// For "(geotag)123,456" the parenthesis is at 7 and the comma at 11, giving 123
				// and 456; with no comma the substring throws and null is returned.
				int start = msg.indexOf(")");
				int end = msg.indexOf(",");
				String longitude = msg.substring(start + 1, end);
				String latitude = msg.substring(end + 1);
				loc = new int[2];
				loc[0] = Integer.valueOf(longitude);
				loc[1] = Integer.valueOf(latitude);
			} catch (NumberFormatException e) {
				loc = null;
			} catch (StringIndexOutOfBoundsException e) {
				loc = null;
			} catch (Exception e) {
			}
			return loc;
		} 
		return null;
	}

	public String saveJepg(byte[] data, int longitude, int latitude) {
		if(data==null){
			return null;
		}
		int jepgcameraDateLength = 0;
		String fileName = null;
		try {
			CreateDirIfNoExist(App.NAVIDATA + "CameraNavi/");
			// Starts at the file count plus one and steps past taken names: with 3 files and 4.jpg
			// present, 5.jpg is used.
			int id = fileCount(App.NAVIDATA + "CameraNavi/") + 1;
			while (new File(App.NAVIDATA + "CameraNavi/" + id + ".jpg").exists()) id++;
			fileName = App.NAVIDATA + "CameraNavi/" + id + ".jpg";
			// Bytes 4 and 5 hold the first segment's big-endian length, which counts its own 2
			// bytes; adding 4 covers the start marker and the segment marker, so a length of 16
			// copies 20 bytes.
			jepgcameraDateLength = ((data[4] & 0xff) << 8 | data[5] & 0xff) + 4;
			FileOutputStream fs = new FileOutputStream(fileName);
			DataOutputStream ds = new DataOutputStream(fs);

			ds.write(data, 0, jepgcameraDateLength);
			// 写TAGC段
			byte[] TAGC = new byte[] {(byte) 0xFF, (byte) 0xFE};
			ds.write(TAGC);

			byte[] app = new byte[] {};
			ds.write(app);

			// 数据段长度
			int appdatalength = 2 + sign.length() + 4 + 4; // 表示数据长度数据长度：2
			ds.writeShort(appdatalength);
			// 写位置标识字符串
			ds.write(sign.getBytes());

			// 写经度
			ds.writeInt(longitude);
			// 写纬度
			ds.writeInt(latitude);

			byte[] TAGC1 = new byte[] {};
			ds.write(TAGC1);

			ds.write(data, jepgcameraDateLength, data.length
					- jepgcameraDateLength);
			ds.close();
		} catch (Exception e) {
			return null;
		}

		return fileName;
	}

	private void CreateDirIfNoExist(String path) {
		File dir = new File(path);
		if (dir.exists() == false) {
			dir.mkdirs();
		}
	}

	private int fileCount(String path) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			String[] files = dir.list();
			return files.length;
		}
		return 0;
	}
	
	public void sendMMS(File jepg){
		int[] loc=readLonLatFromJepg(jepg.getAbsolutePath());
		int longitude=0;
		int latitude=0;
		String msg_body=null;
		// An unreadable tag sends 0,0.
		if(loc!=null){
			longitude=loc[0];
			latitude=loc[1];
		}
		Uri uri=Uri.parse("file:///"+jepg.getAbsolutePath());
		Intent intent = new  Intent(android.content.Intent.ACTION_SEND); 
		msg_body="(geotag)"+longitude+","+latitude;
		intent.putExtra("sms_body", msg_body); 
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri); 
		intent.setType("image/jpeg");
		mContext.startActivity(intent);
		
	}

}
