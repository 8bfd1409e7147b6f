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
	 * @param paramView 界面
	 * @param paramInt 设置的相关属性
	 */
	void showView(View paramView, int paramInt)
	{
		// Showing the front view or hiding a non-front view just sets visibility; showing a
		// non-front view or hiding the front one calls flip(false) and leaves visibility to the
		// flipper.
		if (paramInt == View.VISIBLE)
		{
			if (paramView == this.flipper.frontView())
			{
				paramView.setVisibility(paramInt);
			}
			else
			{
				this.flipper.flip(false);
				return;
			}
		}
		else if (paramView == this.flipper.frontView())
		{
			this.flipper.flip(false);
			return;
		}
		else
		{
			paramView.setVisibility(paramInt);
		}
	}

	// --- 私有成员变量

	
	private SimpleFlip flipper;
	private View primaryView;
	private View secondaryView;


}
