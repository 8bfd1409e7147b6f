/*
 * Delegates view clearing and instance-state saving and restoring to a SimpleFlip, and turns
 * visibility requests into either a direct setVisibility or a flip.
 */
package com.autonavi.xmgd.middleware.ui;

import android.os.Bundle;
import android.view.View;

import com.autonavi.xmgd.middleware.ui.optional.flip.SimpleFlip;

/**
 * 
 * 动画切换控制器
 *
 */
class FlipController
{

	/**
	 * @param flipper 执行切换的翻转布局
	 */
	FlipController(SimpleFlip flipper)
	{
		this.flipper = flipper;
	}

	/**
	 * 清空所有界面
	 */
	void clearViews()
	{
		this.flipper.clearViews();
		this.primaryView = null;
		this.secondaryView = null;
	}

	/**
	 * 保存状态
	 * @param paramBundle 保存状态的Bundle
	 */
	void onMySaveInstanceState(Bundle paramBundle)
	{
		this.flipper.onMySaveInstanceState(paramBundle);
	}

	/**
	 * 恢复状态
	 * @param paramBundle 恢复的Bundle
	 */
	void onMyRestoreInstanceState(Bundle paramBundle)
	{
		this.flipper.onMyRestoreInstanceState(paramBundle);
	}

	/**
	 * 显示界面
	 * @param view 界面
	 * @param visibility 设置的相关属性
	 */
	void showView(View view, int visibility)
	{
		// Showing the front view or hiding a non-front view just sets visibility; showing a
		// non-front view or hiding the front one calls flip(false) and leaves visibility to the
		// flipper.
		if (visibility == View.VISIBLE)
		{
			if (view == this.flipper.frontView())
			{
				view.setVisibility(visibility);
			}
			else
			{
				this.flipper.flip(false);
				return;
			}
		}
		else if (view == this.flipper.frontView())
		{
			this.flipper.flip(false);
			return;
		}
		else
		{
			view.setVisibility(visibility);
		}
	}

	// --- 私有成员变量

	
	private SimpleFlip flipper;
	private View primaryView;
	private View secondaryView;


}
