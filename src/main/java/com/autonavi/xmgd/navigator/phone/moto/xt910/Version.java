/*
 * About screen that fills six text views with version details. The ISBN and map-approval lines
 * come from a CRLF-separated data file in the navigation data folder, with built-in defaults when
 * those lines are absent. The map and engine versions come from the App's version structure, and
 * the app version and app code come from App and a string resource. Back returns to MainMenu.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;

public class  Version  extends GDActivity   {
	
	private GDTitle title;
	private TextView text4_version;
	private TextView text5_version;
	private TextView text6_version;
	private TextView text7_version;
	private TextView text8_version;
	private TextView text9_version;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (null == App.instance) return;
		setContentView(R.layout.version);
		init();
	}
	
	private void init()
	{
		// Each line starting with ISBN or 审图号 replaces its default, so a later matching line
		// overrides an earlier one.
		String content = Tool.getString(Tool.readFile(App.NAVIDATA+ "mapdata/map_v.dat"));
		String[] ss = content.split("\r\n");
		
		String isbn = " 978-7-900247-75-9";
		String g = "GS(2010)452号";
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].startsWith("ISBN")) {
				isbn=ss[i];
			}else if(ss[i].startsWith("审图号")){
				g=ss[i];
			}
		}
		
		title = (GDTitle) findViewById((R.id.title_version));
        title.setText(R.string.title_version);
        
        text4_version = (TextView) findViewById(R.id.text4_version);
        // The ISBN prefix becomes a single space, matching the default, which starts with a space.
        text4_version.setText(isbn.replace("ISBN", " ")); 
        
        text5_version = (TextView) findViewById(R.id.text5_version);
        // Removes the 审图号: prefix, colon included, leaving only the number text.
        text5_version.setText(g.replace("审图号:", "")); 
        
		text6_version = (TextView) findViewById(R.id.text6_version);
		String mapV=Tool.getString(App.getApp().mVersion.Map.szVersion);
		// Drops the first two characters of the version string; it must be at least two characters
		// long or substring throws.
		text6_version.setText(mapV.substring(2)); 
		
		text7_version = (TextView) findViewById(R.id.text7_version);
		String navV=Tool.getString(App.getApp().mVersion.Engine.szVersion);
		text7_version.setText(navV.substring(2)); 
		
		text8_version = (TextView) findViewById(R.id.text8_version);
		text8_version.setText(App.getVersion().toString()); 
		
		text9_version = (TextView) findViewById(R.id.text9_version);
		
		text9_version.setText(Tool.getString(this,R.string.version_app_code));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//返回才进入mainmenu
			Intent intent = new Intent(this,MainMenu.class);
			startActivity(intent);
			
			finish(); 
			
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;	
	}
	
}
