/*
 * Builds a car-mode view of paged buttons by inflating one main layout and then one workspace page
 * for every six requested buttons. The constructor rounds the button count up to whole pages, and
 * `initCarModeView` appends them to the multi-screen workspace. Each appended page renumbers its
 * buttons from the page index and slot and adds them, with their icons, to two parallel flat
 * lists. Later icon and button lookups index those lists. The builder is also the workspace's
 * screen-change listener, which moves the page indicator unless the indicator has been disabled.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.util.ArrayList;

public class GDCarModeBuilder implements GDMultiScreen.OnScreenChangeListener {

	/** 每个屏幕的最多按钮数 */
	public static final int MAX_BUTTON_COUNT = 6;

	/** 按钮id偏移量 */
	public static final int BUTTON_ID_OFFSET = 0;

	/** 上下文环境 */
	private Context mContext;
	/** carmode的主要视图 */
	private View mMainView;
	/** 标题 */
	private GDTitle mTtlTitle;
	/** 工作空间 */
	private GDMultiScreen mMultiScreen;
	/** 屏幕指示器 */
	private GDSimpleIndicator mIndicator;
	/** 是否可用屏幕指示器 */
	private boolean mEnableScreenIndicator = true;
	/** 淡入动画 */
	private AlphaAnimation mAniFadeIn;
	/** 淡出动画 */
	private AlphaAnimation mAniFadeOut;
	/** 按钮数量 */
	private int mButtomNum = Integer.MAX_VALUE;

	/** 图标组 */
	private ArrayList<ImageView> mIcons = new ArrayList<ImageView>();
	private ArrayList<Button> mButtons = new ArrayList<Button>();

	/**
	 * 构造函数,创建carmode的view,并且按照指定的按钮数来创建相应的屏
	 * 
	 * @param c
	 * @param buttonCount
	 */
	public GDCarModeBuilder(Context c, int buttonCount) {
		mContext = c;
		// Zero or negative counts are raised to 1, so the builder always has at least one button
		// and one page.
		mButtomNum = Math.max(1, buttonCount);

		// Float division is needed before the ceiling; integer division would drop the partial
		// page. For example, 13 buttons gives 13 / 6.0 ≈ 2.17, which rounds up to 3 pages.
		int prePageNum = (int) Math.ceil(mButtomNum / (MAX_BUTTON_COUNT * 1.0f));//页数
		initCarModeView(prePageNum);
	}

	/**
	 * 构造函数,创建carmode的view
	 * 
	 * @param c
	 */
	public GDCarModeBuilder(Context c) {
		this(c, 1);

	}

	/**
	 * 初始化carmode的视图
	 * 
	 * @param pageNum
	 *            屏幕数
	 */
	public void initCarModeView(int pageNum) {
		mMainView = View.inflate(mContext, R.layout.carmode, null);
		mTtlTitle = (GDTitle) mMainView
				.findViewById(R.id.carmode_title);

		mMultiScreen = (GDMultiScreen) mMainView
				.findViewById(R.id.mtsWorkspace);
		// Registering here lets `onScreenChangeStart` drive the indicator once the user starts
		// paging.
		mMultiScreen.setOnScreenChangedListener(this);
		appendScreen(pageNum);

		mIndicator = (GDSimpleIndicator) mMainView
				.findViewById(R.id.carmode_indicator);
		// The indicator's total is the page count computed in the constructor.
		mIndicator.setTotal(pageNum);

		mAniFadeIn = new AlphaAnimation(0.1f, 1.0f);
		mAniFadeIn.setDuration(500);
		mAniFadeOut = new AlphaAnimation(1.0f, 0.1f);
		mAniFadeOut.setDuration(500);
		
		// With a single page the indicator is hidden with GONE, and `mEnableScreenIndicator` is
		// cleared so screen changes no longer update it.
		if (pageNum <= 1) {
			setEnableScreenIndicator(false);
		}
	}

	/**
	 * 获取该carmode的主视图
	 * 
	 * @return
	 */
	public View getView() {
		return mMainView;
	}

	/**
	 * 获取该carmode的标题
	 * 
	 * @return
	 */
	public GDTitle getGDTitle() {
		return mTtlTitle;
	}

	/**
	 * @breif 设置第N个按钮的图标bitmap
	 * 
	 * @param index
	 *            第N个按钮
	 * @param bitmap
	 *            按钮的图标bitmap
	 */
	public void setIcon(int index, Bitmap bitmap) {
		// Valid indices run from 0 to `mButtomNum - 1`, the count fixed at construction, even if
		// more screens were appended later.
		if (index < 0 || index >= mButtomNum) {
			throw new IllegalArgumentException("Index must between 0 and "
					+ mButtomNum);
		}
		mIcons.get(index).setImageBitmap(bitmap);
	}

	/**
	 * @breif 设置第N个按钮的图标drawable
	 * 
	 * @param index
	 *            第N个按钮
	 * @param drawable
	 *            按钮的图标drawable
	 */
	public void setIcon(int index, Drawable drawable) {
		if (index < 0 || index >= mButtomNum) {
			throw new IllegalArgumentException("Index must between 0 and "
					+ mButtomNum);
		}
		mIcons.get(index).setImageDrawable(drawable);
	}

	/**
	 * @breif 设置第N个按钮的图标图片
	 * 
	 * @param index
	 *            第N个按钮
	 * @param resId
	 *            按钮图标图片的资源
	 */
	public void setIcon(int index, int resId) {
		if (index < 0 || index >= mButtomNum) {
			throw new IllegalArgumentException("Index must between 0 and "
					+ mButtomNum);
		}
		mIcons.get(index).setImageResource(resId);
	}

	/**
	 * 在工作空间后面追加一个屏
	 */
	public void appendScreen() {
		ViewGroup addView = (ViewGroup) View.inflate(mContext,
				R.layout.carmode_workspace, null);
		//每个workspace中按钮的id相同，所以需要结合screen number来设置新的id
		int screenId = mMultiScreen.getScreenCount();
		mMultiScreen.addView(addView);
		if (mIndicator != null) {
			mIndicator.setTotal(screenId + 1);
			if (screenId == 1) {
				setEnableScreenIndicator(true);
			}
		}
		//btn 0
		Button b = (Button) addView.findViewById(R.id.button0);
		// Every page inflates the same layout ids, so ids are rebuilt as `screen * 6 + slot`; for
		// example, page 2 slot 0 gets id 12.
		b.setId(screenId * MAX_BUTTON_COUNT + BUTTON_ID_OFFSET + 0);
		mButtons.add(b);
		ImageView iv = (ImageView) addView.findViewById(R.id.icon0);
		mIcons.add(iv);
		((View)b.getParent()).setVisibility(View.VISIBLE);
		
		// Each nested check stops filling once the flat list reaches `mButtomNum`, and later slots
		// keep their layout defaults. For example, 8 buttons fill all six slots on page 0 and only
		// slots 0 and 1 on page 1.
		if (mButtons.size() < mButtomNum) {
			//btn 1
			b = (Button) addView.findViewById(R.id.button1);
			b.setId(screenId * MAX_BUTTON_COUNT + BUTTON_ID_OFFSET + 1);
			mButtons.add(b);
			iv = (ImageView) addView.findViewById(R.id.icon1);
			mIcons.add(iv);
			((View)b.getParent()).setVisibility(View.VISIBLE);
			
			if(mButtons.size() < mButtomNum) {
				//btn 2
				b = (Button) addView.findViewById(R.id.button2);
				b.setId(screenId * MAX_BUTTON_COUNT + BUTTON_ID_OFFSET + 2);
				mButtons.add(b);
				iv = (ImageView) addView.findViewById(R.id.icon2);
				mIcons.add(iv);
				((View)b.getParent()).setVisibility(View.VISIBLE);
				
				if(mButtons.size() < mButtomNum) {
					//btn 3
					b = (Button) addView.findViewById(R.id.button3);
					b.setId(screenId * MAX_BUTTON_COUNT + BUTTON_ID_OFFSET + 3);
					mButtons.add(b);
					iv = (ImageView) addView.findViewById(R.id.icon3);
					mIcons.add(iv);
					((View)b.getParent()).setVisibility(View.VISIBLE);
					
					if(mButtons.size() < mButtomNum) {
						//btn 4
						b = (Button) addView.findViewById(R.id.button4);
						b.setId(screenId * MAX_BUTTON_COUNT + BUTTON_ID_OFFSET + 4);
						mButtons.add(b);
						iv = (ImageView) addView.findViewById(R.id.icon4);
						mIcons.add(iv);
						((View)b.getParent()).setVisibility(View.VISIBLE);
						
						if(mButtons.size() < mButtomNum) {
							//btn 5
							b = (Button) addView.findViewById(R.id.button5);
							b.setId(screenId * MAX_BUTTON_COUNT + BUTTON_ID_OFFSET + 5);
							mButtons.add(b);
							iv = (ImageView) addView.findViewById(R.id.icon5);
							mIcons.add(iv);
							((View)b.getParent()).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * 在工作空间后面追加指定个数的屏
	 */
	public void appendScreen(int pageNum) {
		// The no-argument overload is called once per page; a `pageNum` of 0 or less adds nothing.
		for (int i = 0; i < pageNum; i++) {
			appendScreen();
		}
	}
	
	/**
	 * 得到全部屏幕的个数
	 * 
	 * @return
	 */
	public int getScreenCount() {
		return mMultiScreen.getScreenCount();
	}
	
	/**
	 * 按索引获取一个按键
	 * @param idx
	 * 
	 * @return
	 */
	public Button getButton(int idx) {
		return mButtons.get(idx);
	}
	
	/**
	 * 按照屏索引,按键索引,获取指定的按钮
	 * 
	 * @param screenIdx	屏索引
	 * @param index	按键索引
	 * 
	 * @return
	 */
	public Button getButton(int screenIdx, int index) {
		// This relies on every earlier page having contributed exactly six entries. Page 1, index
		// 2 maps to flat index 8, and an out-of-range result throws from `ArrayList.get`.
		return mButtons.get(screenIdx * MAX_BUTTON_COUNT + index);
	}

	/**
	 * 设置是否可用屏幕指示器
	 * 
	 * @param enable
	 */
	public void setEnableScreenIndicator(boolean enable) {
		mEnableScreenIndicator = enable;
		// GONE also removes the indicator from the layout, not just from view.
		mIndicator.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScreenChangeStart(int nTo) {
		// `nTo` is passed straight through as the indicator's current position when the change
		// begins.
		if (mEnableScreenIndicator) {
			mIndicator.setCurrent(nTo);
		}
	}

	@Override
	public void onScreenChangeEnd(int nTo) {
	}

	@Override
	public void onScreenScrollStart() {
	}

	@Override
	public void onScreenScrollEnd() {
	}
}
