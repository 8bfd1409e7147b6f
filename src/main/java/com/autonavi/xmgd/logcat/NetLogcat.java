/*
 * Lazily created singleton that appends network error lines to neterror.txt under App.NAVIDATA
 * through Tool.writeObjectFile.
 */
package com.autonavi.xmgd.logcat;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;

public class NetLogcat
{
	private static NetLogcat instance	=	null;
	
	public static NetLogcat getIntentance(){
		if(instance == null){
			instance = new NetLogcat();
		}
		return instance;
	}
	
	private String filename = App.NAVIDATA+"neterror.txt";
	
	/**
	 * Builds "lineName:line\n"; for example, ("a", "b") appends "a:b" plus a newline.
	 */
	public void addError(String lineName, String line){
		StringBuilder buf = new StringBuilder();
		buf.append(lineName);
		buf.append(":");
		buf.append(line);
		buf.append("\n");
		String data	=	buf.toString();
		Tool.writeObjectFile(filename,data,true);
	}
}
