/*
 * Shows a bundled HTML help page from the assets folder in a WebView, picking the file by the
 * app's language code and reloading it when the locale changes; Back returns to MainMenu.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;

public class Help extends GDActivity {
	private WebView help_text; // 说明文字
	private GDTitle title; // 标题
	private static final String helpFileName = "help.html";
	private static final String helpFileName_en = "help-en.html";
	private static final String helpFileName_zh_rTW = "help-zh-rTW.html";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// App未启动
		if (App.instance == null) {
			return;
		}
		this.setContentView(R.layout.help);
		init();
	}

	private void init() {
		title = (GDTitle) findViewById(R.id.help_title);
		title.setText(R.string.mainmenu_help);

		help_text = (WebView) findViewById(R.id.help_text);
		help_text.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		help_text.setScrollbarFadingEnabled(true);
		// Code 2 selects the zh-rTW page, code 1 the English page, and any other value the default
		// help.html.
		String url = "file:///android_asset/"+helpFileName;
		if (App.getApp().getSystemLanguage() == 2) {
			url = "file:///android_asset/"+helpFileName_zh_rTW;
		}
		else if(App.getApp().getSystemLanguage() == 1){
			url = "file:///android_asset/"+helpFileName_en;
		}
		help_text.loadUrl(url);
	}
	
	@Override
	protected void onUiConfigurationChanged(Configuration oldConfig, Configuration newConfig) {
		// 语言改变
		if (!newConfig.locale.equals(oldConfig.locale)) {
			// Runs only when the locale has changed and repeats the file choice from init, so the
			// page follows a language switch without rebuilding the view.
			String url = "file:///android_asset/"+helpFileName;
			if (App.getApp().getSystemLanguage() == 2) {
				url = "file:///android_asset/"+helpFileName_zh_rTW;
			}
			else if(App.getApp().getSystemLanguage() == 1){
				url = "file:///android_asset/"+helpFileName_en;
			}
			help_text.loadUrl(url);
		}
	}
	
	/**
	 * Back always opens MainMenu, finishes this screen and consumes the key instead of passing it
	 * to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回
			this.startActivity(new Intent(this, MainMenu.class));
			this.finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
