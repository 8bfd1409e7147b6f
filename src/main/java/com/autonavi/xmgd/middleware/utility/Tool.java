/*
 * Static helpers for converting GBK text to and from zero-terminated byte arrays, and for loading
 * bitmaps from resources, files and byte arrays. Other helpers pack ints into bytes and back, join
 * byte arrays, convert half-width text to full-width, and choose a line-break point. File and
 * object persistence are also covered. The map-line methods copy two coordinates and their
 * bounding rectangle into MapEngine structures and read the screen points back. Most I/O and
 * decoding helpers catch their exceptions, and for bitmaps also OutOfMemoryError, and report
 * failure by returning null or by writing nothing. loadImage(String) builds on readFile and
 * bytes2int.
 */
package com.autonavi.xmgd.middleware.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.ScrCoordinate;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.MAPRECT;
import com.meltadex.mek.MapEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

/**
 *
 * 工具类
 *
 */
public final class Tool {
	/**
	 * 将以0结尾的字节数组按GBK编码转换为字符串
	 *
	 *    @param    data, 字节数组
	 *    @return   字符串, 失败则返回NULL
	 *
	 */
	public static	String getString(byte[] data){
		if (data == null) {
			return null;
		}	
		
		String ret = null;
		try {  
			int len = data.length;
			int index = 0;
			// A 0 byte ends the text, and an array with no 0 is decoded whole, e.g. {0x41, 0x42,
			// 0, 0x43} gives "AB".
			for (int i = 0; i < len; i++) {				
				if (data[i]==0) {
					break;					
				}
				index++;
			}
			byte[] info = new byte[index];
			for (int i = 0; i < index; i++) {
			        info[i] = data[i];
			}
			ret = new String(info, "GBK");			
		} catch (UnsupportedEncodingException e) {
			
		}		
		return ret;
	}
	
	public static byte[] getBytes(String str) {
		byte[] bytes = null;
		try {  
			// Same charset as getString(byte[]); a null str throws NullPointerException here,
			// which is caught, so null is returned.
			bytes = str.getBytes("GBK");		
		} catch (UnsupportedEncodingException e) {
		} catch (NullPointerException e2) {
		}
		return bytes;
	}
	
	/**
	 * 从资源id获得String
	 *
	 *    @param     context, 上下文,视图
	 *    @param     resId, stringId
	 *
	 *
	 */
	public static String getString(Context context, int resId ) {
		String str = null;
		try { 
			Resources res = context.getResources();
			// Any exception, including Resources.NotFoundException for an unknown id, leaves str
			// null.
			str = res.getString(resId);
		} catch (Exception e) {
		}
		return str;
	}
	
	/**
	 * 从文件资源读取图片
	 *
	 *    @param     context, 上下文
	 *    @param     resId, rawID
	 *
	 *
	 */
	public static Bitmap loadRawImage(Context context, int resId) {
		Bitmap bitmap = null;
		try {  		
			// The stream is closed in finally even when decoding fails. OutOfMemoryError is caught
			// separately because it is an Error, not an Exception, and both failures return null.
			InputStream stream = context.getResources().openRawResource(resId);
			try {
				bitmap = BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}	
		return bitmap;
	}

	/**
	 * 从文件资源读取图片
	 *
	 *    @param     context, 上下文
	 *    @param     resId, rawID
	 *
	 *
	 */
	public static Bitmap loadImage(Context context, int resId) {
		Bitmap bitmap = null;
		try {  							
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the decoded pixel memory under pressure; any
			// failure, including running out of memory, returns null.
			options.inPurgeable = true;
			
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}	
		return bitmap;	
	}
	
	/**
	 * 转换字节转换成整型
	 * @param data 待转换的字节
	 * @param offset 待转换的字节的位置
	 * @return 整型数值
	 */
	public static int bytes2int(byte[] data, int offset) {
		int value = 0;
		
		for (int i = 0; i < 4; ++i) {
			// Little-endian: byte offset+i is shifted left by 8*i, and & 255 stops sign extension
			// of negative bytes, e.g. {0x01, 0x02, 0x00, 0x00} gives 513. Four bytes from offset
			// are required or ArrayIndexOutOfBoundsException is thrown.
			value += (data[i + offset] & 255) << i * 8;
		}
		
		return value;
	}
	
	/**
	 * 从IMG文件资源读取图片
	 *
	 *    @return Bitmap 图片
	 *    @param path     String 路径
	 *
	 *
	 */
	public static Bitmap loadImage(String path) {       
		Bitmap ret = null;
		try {
			// The whole path, directories included, is lowercased. A missing .png path is retried
			// without the suffix and any other missing path is retried with .png added, e.g. a
			// missing "/x/Icon.PNG" becomes "/x/icon".
			String filePath = path.toLowerCase();			
			if (filePath.endsWith(".png") ) 
			{
				if (!fileOnSdcardExist(filePath)) {
				    filePath = filePath.substring(0, filePath.lastIndexOf(".png"));
				}
			}
			else if (!fileOnSdcardExist(filePath)) {
				filePath += ".png";
			}
			
			byte[] data = Tool.readFile(filePath);
			// Every four bytes become one int and trailing bytes short of four are dropped.
			// pixels[2] is bytes per row, so shifting it by 2 gives the stride in ints, e.g. 40
			// bytes per row gives stride 10. If readFile failed, data is null and the
			// NullPointerException is caught, returning null.
			int[] pixels = new int[data.length >> 2];

			for (int i = 0; i < pixels.length; ++i) {
				pixels[i] = Tool.bytes2int(data, i << 2);
			}

			// 前三个整型依次为宽、高、行字节数, 其后为像素数据
			ret = Bitmap.createBitmap(pixels, 3, pixels[2] >> 2, pixels[0], pixels[1],
					Bitmap.Config.ARGB_8888);

		} catch (OutOfMemoryError e) {
		} catch ( NullPointerException e2 ) {
		} catch (Exception e) {
		}

		return ret;
	}
	
	/**
	 * 在SDCARD中读取原始图片(.png)信息
	 * 
	 * @param path 文件名
	 * @return 原始图片信息
	 */
	public static Bitmap loadOriginalImage(String path) {
		Bitmap ret = null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// decodeFile returns null when the file is missing or cannot be decoded.
			ret = BitmapFactory.decodeFile(path, options);
		}
		catch(OutOfMemoryError e){
			
		}
		catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * 读取BMP图片
	 * @param data 图片数据
	 * @return Bitmap图片
	 */
	public static Bitmap loadBMP(byte[] data) {
		Bitmap ret = null;
				
		try {
			// A null data array throws NullPointerException at data.length, which is caught, so
			// null is returned.
			ret = BitmapFactory.decodeByteArray(data, 0,
					data.length);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
			
		return ret;
	}	
	

	
	/**
	 * 将高德线转换为屏幕线坐标
	 * 
	 *  @param line GaoCoordinate[] 高德坐标系的两个点
	 *
	 *  @return ScrCoordinate[]  屏幕坐标系
	 */		
	public static ScrCoordinate[] GaoLine2ScrLine(GaoCoordinate[] line){
		ScrCoordinate[] scrLine;
		
		MAPPOINT point1 = new MAPPOINT();
		MAPPOINT point2 = new MAPPOINT();
		
		point1.x = line[0].getLongitude();
		point1.y = line[0].getLatitude();
		
		point2.x = line[1].getLongitude();
		point2.y = line[1].getLatitude();					
		
		MAPRECT rect = new MAPRECT();
		// Only line[0] and line[1] are used. (x1, y1) takes the smaller x and the larger y, and
		// subtracting those from the sums gives the other corner, e.g. points (10, 50) and (30,
		// 20) give x1 = 10, y1 = 50, x2 = 30, y2 = 20.
		rect.x1 = (point1.x <= point2.x)?point1.x:point2.x;
		rect.y1 = (point1.y >= point2.y)?point1.y:point2.y;
		rect.x2 = point1.x+point2.x-rect.x1;
		rect.y2 = point1.y+point2.y-rect.y1;
		
		MAPPOINT[] scrPoints = new MAPPOINT[2];
		scrPoints[0] = new MAPPOINT();
		scrPoints[1] = new MAPPOINT();
		
		// The int[1] argument is created inline and not kept; the screen points are read back from
		// scrPoints after the call.
		MapEngine.MEK_LineToLine(new MAPPOINT[]{point1, point2}, 2, scrPoints, new int[1], rect);

		scrLine = new ScrCoordinate[2];
		scrLine[0] = new ScrCoordinate();
		scrLine[1] = new ScrCoordinate();
		
		scrLine[0].setCoordinate(scrPoints[0].x, scrPoints[0].y);
		scrLine[1].setCoordinate(scrPoints[1].x, scrPoints[1].y);
		return scrLine;
	}

	/**
	 * 将给定的高德线转换为屏幕线
	 * 
	 * @param line MAPPOINT[]
	 *            高德线
	 * @param scrLine MAPPOINT[]
	 *            转换后的屏幕线
	 * 
	 * @return void
	 */
	public static void GaoLine2ScrLine(MAPPOINT[] line, MAPPOINT[] scrLine) {

		// The first two points of line are copied into new MAPPOINT objects, so line itself is not
		// handed to the engine. The method returns nothing, so scrLine, passed with its length in
		// a one-element array, is where the converted line is expected.
		MAPPOINT[] points = new MAPPOINT[]{new MAPPOINT(), new MAPPOINT()};
		
		points[0].x = line[0].x;
		points[0].y = line[0].y;
		
		points[1].x = line[1].x;
		points[1].y = line[1].y;
		
		MAPRECT rect = new MAPRECT();
		rect.x1 = (points[0].x <= points[1].x)?points[0].x:points[1].x;
		rect.y1 = (points[0].y >= points[1].y)?points[0].y:points[1].y;
		rect.x2 = points[0].x+points[1].x-rect.x1;
		rect.y2 = points[0].y+points[1].y-rect.y1;
		
		MapEngine.MEK_LineToLine(points, 2, scrLine, new int[]{scrLine.length}, rect);
	}
	
	/**
	 * 接受一个int型的整数,将其转换为(高字节开头,低字节在后)的byte数组
	 * @param a 待转换的整型变量
	 * @return 转换后的字节数组
	 */	
	public static byte[] int2byteArray(int a) {
		// Big-endian, the reverse of the order bytes2int reads, e.g. 0x01020304 gives {1, 2, 3,
		// 4}, which bytes2int turns into 0x04030201.
		return new byte[]{ ((byte)(a >> 24 & 0xff)), ((byte)(a >> 16 & 0xff)),
				((byte)(a >> 8 & 0xff)), ((byte)(a & 0xff))};
	}
	
	/**
	 * 连接二个字节流
	 * @param buf1 前一个字节流
	 * @param buf2 待连接的字节流
	 * @return 连接后的字节流
	 */
	public static byte[] addByteArray(byte[] buf1, byte[] buf2) {
		// When one side is null the other array itself is returned, not a copy; a new array is
		// built only when both are non-null.
		if (buf1 == null && buf2 == null) {
			return null;
		}

		if (buf1 == null) {
			return buf2;
		}

		if (buf2 == null) {
			return buf1;
		}

		int len1 = buf1.length;
		int len2 = buf2.length;
		// A sum that overflows int goes negative, so the allocation throws
		// NegativeArraySizeException, which the generic catch turns into null.
		int length = len1 + len2;
		byte[] ret = null;
		try {
			ret = new byte[length];
			System.arraycopy(buf1, 0, ret, 0, len1);
			System.arraycopy(buf2, 0, ret, len1, len2);
		} catch (ArrayIndexOutOfBoundsException e) {
			ret = null;
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * 插入字节流
	 * @param src 字节数组1
	 * @param insert 字节数组2
	 * @param offset 插入位置
	 * @return 插入后的字节数组
	 */
	public static byte[] insertByteArray(byte[] src, byte[] insert, int offset) {
		// If either array is null, src is returned unchanged, possibly null. offset must lie in
		// 0..src.length or arraycopy throws and null is returned, e.g. src {1,2,3}, insert {9},
		// offset 1 gives {1,9,2,3}.
		if (src == null || insert == null) {
			return src;
		}

		int srcLen = src.length;
		int insertLen = insert.length;
		int retLen = srcLen + insertLen;
		byte[] ret = null;

		try {
			ret = new byte[retLen];
			System.arraycopy(src, 0, ret, 0, offset);
			System.arraycopy(insert, 0, ret, offset, insertLen);
			System.arraycopy(src, offset, ret, offset + insertLen, srcLen - offset);
		} catch (ArrayIndexOutOfBoundsException e) {
			ret = null;
		} catch (Exception e) {
			ret = null;
		}

		return ret;
	}

	/**
	 * 将字符串由半角转换为全角
	 * @param strInput 输入字符串
	 * @return 转换后的字符串
	 */
	public static String ToSBC(String strInput) {
		// A space (32) becomes U+3000 and printable ASCII 33..126 is shifted by 65248 into the
		// full-width block, e.g. 'A' (65) becomes U+FF21. Other characters are kept, and a null
		// string throws NullPointerException.
		char[] chars = strInput.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			if (chars[i] == 32) {
				chars[i] = 12288;
			} else if (chars[i] > 32 && chars[i] < 127) {
				chars[i] += 65248;
			}			
		}

		return new String(chars);
	}

	/**
	 * 根据字符计算出文本要分成二个段落时的断行位置
	 * 
	 * @param source 要进行断行的文本串
	 * @param minLen 需要断行的最小长度
	 * @return 需要断行的位置
	 */
	public static int split(String source, int minLen) {
		// Returns 0 for no split, otherwise the index where the second part begins. Text shorter
		// than minLen, text with no space, or text whose first space lies after the middle gives
		// 0. A space exactly at the middle splits just after it.
		int split = 0;
		int strLen = source.length();		
		if (strLen >= minLen) {
			int pos = strLen >> 1;
			//搜索字符串中是否有空格, 以避免一个单词被分成二段
			for (split = 0; split < strLen; ++split) {
				if (source.charAt(split) == 32) {
					break;
				}
			}
			if (split == strLen) {
				split = 0;
			}
			else {
				//如果中间字符是空格, 那么就在空格处进行断行
				if (source.charAt(pos) == 32) {
					split = pos + 1;
				}
				//中间位置之前没有空格, 不断行
				else if (pos < split) {
					split = 0;
				}
				else {
					//寻找中间字符所在单词在其之前的长度
					for (split = pos; split >= 0 && source.charAt(split) != 32; --split) {
						;
					}
					// split is the nearest space at or before the middle, or -1. When pos/engLen
					// exceeds 2 the split is that space, e.g. "hello world foo": pos 7, space at
					// 5, 7/2 = 3, so 5 is returned. Otherwise the split falls after the next space
					// at or past the middle, or is 0 if none exists.
					int wordLen = pos-split;					
					int engLen = Math.max(1, wordLen);
					if(pos/engLen > 2 ){
						split = pos-engLen;
					}			
					else {
						for (split = pos; split < strLen; ++split) {
							if (source.charAt(split) == 32) {
								break;
							}
						}
						if (split == strLen) {
							split = 0;
						}
						else {
							split += 1;
						}						
					}
				}
			}
		}
		return split;
	}

	/**
	 * 根据给定的文件名判定该文件是否在SD卡上
	 * @param fileName 文件名
	 * @return 是否存在
	 */
	public static boolean fileOnSdcardExist(String fileName) {
		// True for any existing file or directory at the path; the location on the SD card is not
		// checked.
		File file = new File(fileName);

		boolean ret;
		if (file.exists()) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * 根据给定的文件名读取ASSET文件, 失败则返回NULL
	 * @param context 
	 * 			来源于的Activity
	 * @param file 文件名
	 * @return 数据流, 二进制格式
	 */
	public static byte[] readFileFromAsset(Context context, String file) {
		try {
			
			AssetManager am = context.getAssets();
				
			InputStream is = am.open(file);
			// Sized from available() and filled by one read call; an IOException, such as a
			// missing asset, returns null.
			byte[] buframe = new byte[is.available()];
			is.read(buframe);
			is.close();

			return buframe;
		} catch (IOException ex) {
			
		}

		return null;
	}
	
	/**
	 * 根据给定的文件名读取文件, 失败则返回NULL
	 * @param file 文件名
	 * @return 数据流, 二进制格式
	 */
	public static byte[] readFile(String file) {
		byte[] ret = null;
		File inputFile = new File(file);
		
		try {
			FileInputStream inputStream = new FileInputStream(inputFile);
			try {
				// Same available()-sized single read; any failure, including a missing file,
				// returns null, and the stream is closed in finally.
				ret = new byte[inputStream.available()];
				inputStream.read(ret);
			} finally {
				inputStream.close();
			}
		} catch (Exception ex) {
			ret = null;
		}		
		return ret;
	}

	/**
	 * 根据给定的文件名写入文件数据
	 * @param pathName 文件名
	 * @param buf 缓冲区
	 * @param count 数据区大小
	 * @param append true,以追加的方式进行保存
	 * 
	 * @return void
	 */
	public static void writeFile(String pathName, byte[] buf, int count, boolean append) {
		File file = new File(pathName);

		try {
			// append false truncates an existing file. Only the first count bytes of buf are
			// written, and errors, including count larger than buf, are swallowed.
			FileOutputStream stream = new FileOutputStream(file, append);
			try {
				stream.write(buf, 0, count);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 根据给定的文件名写入字符数据
	 * @param pathName 文件名
	 * @param buf 缓冲区
	 * @param count 数据区大小
	 * @param append true,以追加的方式进行保存
	 * 
	 * @return void
	 */
	public static void writeFile(String pathName, String buf, int count, boolean append) {
		File file = new File(pathName);

		try {
			FileOutputStream stream = new FileOutputStream(file, append);
			try {
				// Encodes with the platform default charset rather than the GBK used by getBytes.
				byte[] buffer = buf.getBytes();
				stream.write(buffer, 0, buffer.length);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 根据给定的文件名持久化一个Object对象, 失败则不写
	 * @param pathName 文件名
	 * @param object 待持久化的Object对象
	 * @param append true,以追加的方式进行保存
	 * 
	 * @return void
	 */
	public static void writeObjectFile(String pathName, Object object, boolean append) {
		try {
			
			// Each call writes a full serialization stream with its own header. readObjectFile
			// reads one object, so after appending it still returns the first object in the file.
			// A non-serializable object raises an IOException that is swallowed.
			FileOutputStream fileStream = new FileOutputStream(pathName, append);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fileStream);
				os.writeObject(object);
				os.close();
			} finally {
				fileStream.close();
			}
			
		} catch (IOException ex) {
		}		
	}
	
	/**
	 * 根据给定的文件名读取一个持久的Object对象, 失败则返回NULL
	 * @param pathName 文件名
	 * 
	 * @return Object 持久化的Object
	 */
	public static Object readObjectFile(String pathName) {
		Object obj = null;
		try {
			
			File file = new File(pathName);
			// A missing file returns null without opening anything; ClassNotFoundException and
			// other read errors also give null.
			if (file.exists()) {
				FileInputStream fileStream = new FileInputStream(pathName);
				try {
					ObjectInputStream is = new ObjectInputStream(fileStream);

					obj = is.readObject();
					is.close();
				} finally {
					fileStream.close();
				}
			}
		} catch (Exception ex) {
		}
		return obj;
	}
}
