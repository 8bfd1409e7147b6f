/*
 * Reads and stores the route compute rule as an index in the global Setting, and supplies the rule
 * names in three languages.
 */
package com.autonavi.xmgd.middleware.map;

import com.autonavi.xmgd.middleware.app.Setting;

public class PathRule {

	private final String[] chineseNames = { 
			"推荐路线", "高速优先", "经济路线", "最短路线", "步行", "直线" };
	private final String[] traditionalChineseNames = { 
			"推薦線路", "高速優先", "經濟線路", "最短線路", "步行", "直線" };
	private final String[] englishNames = { 
			"Recommend", "Highway", "Economy", "Shortest", "Walk", "Linear" };
	
	public int getRule() {
		return Setting.getObject().getValue(Setting.SETTING_COMPUTERULE);
	}

	/***
	 * <br>
	 * 设置此Rule为全局设置<br>
	 */
	public boolean setRule(int rule) {
		// Valid rules are 0..5, matching the name arrays; others are rejected without storing.
		boolean ret = rule > -1 && rule < chineseNames.length;
		if (ret)
			Setting.getObject().putValue(Setting.SETTING_COMPUTERULE, rule);
		return ret;
	}

	public int getRuleCount() {
		return chineseNames.length;
	}

	public String[] getAllPathRuleName(int language) {
		// 0 selects chineseNames, 2 selects traditionalChineseNames and any other value English.
		// The field arrays themselves are returned.
		return language == 0 ? chineseNames : 
			(language == 2 ? traditionalChineseNames	
					: englishNames);
	}

}
