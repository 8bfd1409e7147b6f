/*
 * Stacks a GL-rendered 3D map surface beneath a canvas-drawn 2D map, then layers on top a
 * zoom-cross view, a whole-view thumbnail, zoom and view-switch buttons, and an AbsoluteLayout of
 * inflated user views pinned to map coordinates. The singletons MapObject, ZoomObject and
 * WholeViewObject supply the data and drawing. Notifiers for view mode, day/night, screen
 * activity, 3D toggling, zoom and whole view reach onEventOccured, which changes visibility or
 * triggers a redraw. Touches go to whichever map view is visible, except three-finger gestures,
 * which the container takes first. Positions, the freeze flag, elevation, user layouts and child
 * visibility pass through a Bundle via the onMy...InstanceState pair, and onDestroy must run to
 * unregister every listener.
 */
package com.autonavi.xmgd.middleware.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.ScrCoordinate;
import com.autonavi.xmgd.middleware.map.ThemeObject;
import com.autonavi.xmgd.middleware.map.WholeViewObject;
import com.autonavi.xmgd.middleware.map.ZoomObject;
import com.autonavi.xmgd.middleware.notifier.DayNightNotifier;
import com.autonavi.xmgd.middleware.notifier.Map3Dand25DChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.MapViewChangedNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.ScreenActiveNotifier;
import com.autonavi.xmgd.middleware.notifier.WholeViewNotifier;
import com.autonavi.xmgd.middleware.notifier.ZoomNotifier;
import com.autonavi.xmgd.middleware.ui.optional.flip.Flip;
import com.autonavi.xmgd.middleware.utility.FingerDragAction;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.MultiFingerTranslateAction;
import com.autonavi.xmgd.middleware.utility.MultiFingerZoomAction;
import com.meltadex.mek.CARINFO;
import com.meltadex.mek.Const;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图视图(含2D及3D真实模式)，其上放置各种地图信息(如：地图、放大缩小图、全景缩略图、放大缩小按钮、视图模式切换按钮、用户自定义视图等)。
 * @see MapActivity
 * @see ZoomCross
 * @see WholeView
 */
public final class MapView extends RelativeLayout implements View.OnClickListener, Notifier.IEventListener
{
	/**
	 * 地图是否处于冻结状态。
	 * true：地图不处理触摸事件。
	 * false：触摸事件用于地图操作。
	 */
	boolean freezeMap;
	/**
	 * 地图中心
	 */
	private GaoCoordinate center = new GaoCoordinate(0, 0);
	/**
	 * 地图高程，随地图状态一起保存和恢复
	 */
	private int elevation;
	/**
	 * 屏幕状态，true：无效状态，false：有效状态
	 */
	private boolean screenInactive;
	/**
	 * 存储添加的用户自定义视图的布局信息
	 */
	private ArrayList userLayouts = new ArrayList();
	/**
	 * 放大缩小图在布局上的位置
	 * <ul>
	 * <li>竖屏</li>
	 * <li>横屏</li>
	 * </ul>
	 */
	private int zoomCrossPortPosition, zoomCrossLandPosition;
	/**
	 * 全景缩略图在布局上的位置
	 * <ul>
	 * <li>竖屏</li>
	 * <li>横屏</li>
	 * </ul>
	 */
	private int wholeViewPortPosition, wholeViewLandPosition;
	/**
	 * 视图模式切换按钮
	 */
	private Button viewSwitchButton;
	/**
	 * 地图放大按钮
	 */
	private Button zoomInButton;
	/**
	 * 地图缩小按钮
	 */
	private Button zoomOutButton;
	/**
	 * 放大缩小图视图
	 */
	private ZoomCross zoomCross;
	/**
	 * 全景缩略图视图
	 */
	private WholeView wholeView;
	/**
	 * 3D地图真实模式
	 */
	private Map3dView map3dView;
	/**
	 * 2D及未启用真实模式的3D地图
	 */
	private Map2dView map2dView;
	/**
	 * 翻转动画布局
	 */
	private Flip flipLayout;
	/**
	 * 覆盖层，存在时由它控制放大缩小图的显隐
	 */
	private FlipController overlayLayout;
	/**
	 * 用户自定义视图的包容布局
	 */
	private AbsoluteLayout userLayoutContainer;
	/**
	 * 夜间模式标志
	 */
	private boolean nightMode;
	/** 
	 * 三指移动手势识别对象 
	 */ 
	private MultiFingerTranslateAction translateAction;
	/**
	 * 当前是否为3D真实模式
	 */
	private boolean use3dMode;
	/**
	 * Set only when the context is a MapActivity. While it is null, the 2D draw path, the
	 * zoom-cross drawing and every activity callback are skipped.
	 */
	private MapActivity activity;
	
	/**
	 * 构造2D及3D地图视图
	 * @param context 视图上下文
	 */
	public MapView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * 构造2D及3D地图视图
	 * @param context 视图上下文
	 * @param attrs 视图属性
	 */
	public MapView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * 构造2D及3D地图视图
	 * @param context 视图上下文
	 * @param attrs 视图属性
	 * @param defStyle 默认风格id
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Children are built only when App reports a successful start. Otherwise the layout stays
		// empty and every child field stays null, so the null-checking setters below return false.
		if(App.getApp().hasCreateSuccess())
		{
			activity = context instanceof MapActivity ? (MapActivity)context : null;
			setTag(new String("toothmonkey"));
			
			// Overlay positions must be restored before initWholeView and initZoomCross run,
			// because those methods read these fields to build their layout params.
			if(activity != null && activity.savedState != null)
			{
				// 恢复保存的放大缩小图和全景缩略图位置
				Bundle menuMap = activity.savedState;
				zoomCrossPortPosition = menuMap.getInt("MapView.mZoomCrossPortPosition");
				zoomCrossLandPosition = menuMap.getInt("MapView.mZoomCrossLandPosition");
				wholeViewPortPosition = menuMap.getInt("MapView.mWholeViewPortPosition");
				wholeViewLandPosition = menuMap.getInt("MapView.mWholeViewLandPosition");
			}
			
			// The 2D view is added first with fill-parent params. The 3D view is then inserted at
			// index 0, so it draws beneath the 2D view, and every later child (overlays, buttons,
			// user container) draws above both.
			map2dView = new Map2dView(context);
			addView(map2dView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			map3dView = new Map3dView(context);
			addView(map3dView, 0);
			// Needs both map views to exist, because it toggles the 2D view's visibility and the
			// 3D view's rendering together.
			updateViewMode(MapObject.getObject());
			initWholeView(context);
			initZoomCross(context);
			// Must run before initViewSwitchButton, whose ABOVE rule refers to zoomInButton's id.
			initZoomButtons(context);
			initViewSwitchButton(context);
			// The container must exist before addUserLayoutViews inflates into it. At this point
			// userLayouts is still empty, so views are inflated only later, when
			// restoreUserLayouts refills the list.
			initUserLayoutContainer(context);
			addUserLayoutViews(context);
			// This container-level action sees only the three-pointer events intercepted in
			// dispatchTouchEvent. Its sensitivity 18 matches the one Map3dView uses.
			translateAction = new MultiFingerTranslateAction(new MultiFingerMoveLogger(this)); 
			translateAction.setSensitivityParam(18);
			nightMode = !MapObject.getObject().isDay();			
			// 注册监听者
			MapViewChangedNotifier.getNotifier().addListener(this);
			DayNightNotifier.getNotifier().addListener(this);
			ScreenActiveNotifier.getNotifier().addListener(this);
			Map3Dand25DChangedNotifier.getNotifier().addListener(this);
		}
	}
	
	/**
	 * 根据布局中各视图的位置信息生成特定宽度、高度的布局参数
	 * @param width 宽度
	 * @param height 高度
	 * @param position 位置信息
	 * @return 布局参数
	 */
	private RelativeLayout.LayoutParams createPositionParams(int width, int height, int position)
	{
		// Maps position codes 1 to 8 to pairs of RelativeLayout rules. Code 0 and any value
		// outside 1..8 fall through to top-left. For example, code 8 adds ALIGN_PARENT_BOTTOM and
		// ALIGN_PARENT_RIGHT.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		switch(position)
		{
			case 1:	// 中上
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case 2:	// 右上角
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 3:	// 左中
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 4:	// 居中
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
			case 5:	// 右中
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 6:	// 左下角
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 7:	// 中下
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case 8:	// 右下角
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			default:	// 左上角
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
		}
		return params;
	}
	
	/**
	 * 初始化放大缩小图视图
	 * @param context 视图上下文
	 */
	private void initZoomCross(Context context)
	{
		zoomCross = new ZoomCross(context);
		zoomCross.setBackgroundColor(Color.TRANSPARENT);
		zoomCross.setOnClickListener(this);
		zoomCross.setVisibility(View.GONE);
		zoomCross.setTag(Integer.valueOf(0));
		updateZoomCrossPosition();
		addView(zoomCross);
	}
	
	/**
	 * 设定放大缩小图位置参数属性值
	 * @param mode 模式<ul>
	 * <li>0:竖屏</li>
	 * <li>1:横屏</li></ul>
	 * @param position 放大缩小图位置<ul>
	 * <li>0:左上角 默认</li>
	 * <li>1:中上</li>
	 * <li>2:右上角</li>
	 * <li>3:左中</li>
	 * <li>4:居中</li>
	 * <li>5:右中</li>
	 * <li>6:左下角</li>
	 * <li>7:中下</li>
	 * <li>8:右下角</li></ul>
	 * @see #updateZoomCrossPosition
	 */
	public void setZoomCrossPosition(int mode, int position)
	{
		// Positions outside 0..8 and modes other than 0 or 1 are ignored without notice. The
		// stored value affects the layout only after updateZoomCrossPosition is called.
		if(position >= 0 && position <= 8)
		{
			if(mode == 0)
				zoomCrossPortPosition = position;
			else
				if(mode == 1)
					zoomCrossLandPosition = position;
		}
	}
	
	/**
	 * 更新放大缩小视图的位置参数
	 * @return true:更新成功，false:更新失败
	 * @see #setZoomCrossPosition
	 */
	public boolean updateZoomCrossPosition()
	{
		boolean result = false;
		if(zoomCross != null)
		{
			// The orientation picks both the stored position (landscape or portrait) and the row
			// of mZoomCrossSize: row 1 for landscape, row 0 otherwise. Columns 4 and 5 of that row
			// become the left and top margins. For example, in landscape with
			// zoomCrossLandPosition 2 the view is pinned top-right, offset by row 1's margins.
			int orientation = getResources().getConfiguration().orientation;
			RelativeLayout.LayoutParams params = createPositionParams(ZoomObject.getObject().getWidth(), ZoomObject.getObject().getHeight(), 
					orientation == Configuration.ORIENTATION_LANDSCAPE ? zoomCrossLandPosition : zoomCrossPortPosition);
			final int[][] ZOOMCROSSSIZE = Resource.getResource().mZoomCrossSize;
			params.setMargins(ZOOMCROSSSIZE[orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0][4],
						      ZOOMCROSSSIZE[orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0][5], 0, 0);
			zoomCross.setLayoutParams(params);
			result = true;
		}
		return result;
	}
	
	/**
	 * 初始化全景缩略图视图
	 * @param context
	 */
	private void initWholeView(Context context)
	{
		wholeView = new WholeView(context);
		wholeView.setBackgroundColor(Color.TRANSPARENT);
		wholeView.setVisibility(View.GONE);
		wholeView.setTag(Integer.valueOf(0));
		updateWholeViewPosition();
		addView(wholeView);
	}
	
	/**
	 * 设定全景缩略图位置参数属性值
	 * @param mode 模式<ul>
	 * <li>0:竖屏</li>
	 * <li>1:横屏</li></ul>
	 * @param position 全景缩略图位置<ul>
	 * <li>0:左上角 默认</li>
	 * <li>1:中上</li>
	 * <li>2:右上角</li>
	 * <li>3:左中</li>
	 * <li>4:居中</li>
	 * <li>5:右中</li>
	 * <li>6:左下角</li>
	 * <li>7:中下</li>
	 * <li>8:右下角</li></ul>
	 * @see #updateWholeViewPosition
	 */
	public void setWholeViewPosition(int mode, int position)
	{
		if(position >= 0 && position <= 8)
		{
			if(mode == 0)
				wholeViewPortPosition = position;
			else
				if(mode == 1)
					wholeViewLandPosition = position;
		}
	}
	
	/**
	 * 更新全景缩略图视图的位置参数
	 * @return true:更新成功，false:更新失败
	 * @see #setWholeViewPosition
	 */
	public boolean updateWholeViewPosition()
	{
		boolean result = false;
		if(wholeView != null)
		{
			// Works like updateZoomCrossPosition, but uses the WholeViewObject size and
			// Resource.mWholeViewSize.
			int orientation = getResources().getConfiguration().orientation;
			RelativeLayout.LayoutParams params = createPositionParams(WholeViewObject.getObject().getWidth(), WholeViewObject.getObject().getHeight(), 
					orientation == Configuration.ORIENTATION_LANDSCAPE ? wholeViewLandPosition : wholeViewPortPosition);
			final int[][] WHOLEVIEWSIZE = Resource.getResource().mWholeViewSize; 
			params.setMargins(WHOLEVIEWSIZE[orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0][4],
						      WHOLEVIEWSIZE[orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0][5], 0, 0);
			wholeView.setLayoutParams(params);
			result = true;
		}
		return result;
	}
	
	/**
	 * 初始化放大缩小按钮
	 * @param context
	 */
	private void initZoomButtons(Context context)
	{
		// Fixed pixel sizes, shared by the zoom buttons and the view-switch button.
		final int BUTTONWIDTH = 98, BUTTONHEIGHT = 58;
		
		// 放大按钮
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BUTTONWIDTH, BUTTONHEIGHT); 
		// Combined with ALIGN_PARENT_RIGHT, this places the zoom-in button at the right edge,
		// centred vertically.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zoomInButton = new Button(context);
		zoomInButton.setId(2);	// 供其它按钮的addRule定位使用
		zoomInButton.setText("放大");
		zoomInButton.setOnClickListener(this);
		zoomInButton.setVisibility(View.GONE);
		zoomInButton.setTag(Integer.valueOf(0));
		addView(zoomInButton, params);
		
		// 缩小按钮
		params = new RelativeLayout.LayoutParams(BUTTONWIDTH, BUTTONHEIGHT);
		// Hangs zoom-out directly under zoom-in by referring to the id set above.
		params.addRule(RelativeLayout.BELOW, zoomInButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zoomOutButton = new Button(context);
		zoomOutButton.setText("缩小");
		zoomOutButton.setOnClickListener(this);
		zoomOutButton.setVisibility(View.GONE);
		zoomOutButton.setTag(Integer.valueOf(0));
		addView(zoomOutButton, params);
	}
	
	/**
	 * 初始化视图模式切换按钮
	 * @param context
	 */
	private void initViewSwitchButton(Context context)
	{
		final int BUTTONWIDTH = 98, BUTTONHEIGHT = 58;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BUTTONWIDTH, BUTTONHEIGHT);
		// Places the switch button above zoom-in, so the three buttons form a stack on the right
		// edge.
		params.addRule(RelativeLayout.ABOVE, zoomInButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewSwitchButton = new Button(context);
		viewSwitchButton.setId(1);
		viewSwitchButton.setText(MapObject.getObject().getViewModeName());
		viewSwitchButton.setOnClickListener(this);
		viewSwitchButton.setVisibility(View.GONE);
		viewSwitchButton.setTag(Integer.valueOf(0));
		addView(viewSwitchButton, params);
	}
	
	/**
	 * 添加保存的用户自定义视图，为之后调整这些视图的位置提供条件
	 * @param context 视图上下文
	 */
	private void addUserLayoutViews(Context context)
	{
		// Inflates one view per stored record at the fixed initial position. The views are moved
		// to their map points by layoutUserLayouts on the next draw.
		int i, count = userLayouts.size();
		for(i = 0; i < count; i++)
		{
			UserLayout userLayout = (UserLayout)userLayouts.get(i);
			inflateUserLayout(context, userLayout.layoutId, userLayout.id);
		}
	}
	
	/**
	 * 用来放置随地图位置摆放的用户自定义视图，此视图位于其它视图之上
	 * @param context 视图上下文
	 */
	private void initUserLayoutContainer(Context context)
	{
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// On a repeated call the old container's children are removed before a new container
		// replaces it. During construction the field is still null.
		if(userLayoutContainer != null)
			userLayoutContainer.removeAllViews();
		userLayoutContainer = new AbsoluteLayout(context);
		addView(userLayoutContainer, params);
	}
	
	/**
	 * 将一个用户自定义视图放在一个地图坐标对应的屏幕位置处
	 * @param view 单个用户自定义视图
	 * @param lon 视图对应经纬度中的经度
	 * @param lat 视图对应经纬度中的纬度
	 */
	private void placeUserLayout(View view, int lon, int lat)
	{
		int[] x = new int[1], y = new int[1];
		// The engine call fills x and y from the lon and lat held in one-element arrays. The
		// results are then used as pixel offsets inside the container.
		MapEngine.MEK_ConvertCoord(1, x, y, new int[]{lon}, new int[]{lat});
		// A negative coordinate on either axis parks the view at the same fixed position that
		// inflateUserLayout uses.
		if(x[0] < 0 || y[0] < 0)
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 5918, 5918));
		else
		{
			// The view is made the screen width minus 88 pixels wide, centred horizontally on the
			// point, with its bottom edge on the point. For example, on a 480-pixel screen the
			// width is 392. A point at (300,400) with a view height of 60 gives a left of 104 and
			// a top of 340. Before the first layout getHeight returns 0, so the top edge sits on
			// the point.
			final int PIXEL = 88;	// 视图宽度比屏幕宽度少的像素数
    		int screenWidth = App.getApp().getScreenSize()[0] - PIXEL;
    		int layoutHeight = view.getHeight();
    		// 视图水平居中于该点，底边对齐该点
    		x[0] -= screenWidth >> 1;
    		y[0] -= layoutHeight;
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x[0], y[0]));
		}
	}
	
	/**
	 * 将全部用户自定义视图放在其坐标对应的屏幕位置处
	 * @see #addUserLayoutViews
	 */
	private void layoutUserLayouts()
	{
		// Runs after every 2D dispatchDraw and every 3D frame, so updated coordinates take effect
		// on the next frame. Records whose view is missing from the container are skipped.
		int i, count = userLayouts.size();
		for(i = 0; i < count; i++)
		{
			UserLayout userLayout = (UserLayout)userLayouts.get(i);
			View view = getUserLayout(userLayout.id);
			if(view != null)
				placeUserLayout(view, userLayout.lon, userLayout.lat);
		}
	}
	
	/**
	 * 根据用户自定义布局的id和其所对应布局文件的layout id，产生该自定义布局
	 * @param context 视图上下文
	 * @param layoutId 自定义布局文件中layout id
	 * @param id 应用程序为此用户自定义视图所设的自定义id
	 * @return 产生的用户自定义视图
	 * @see UserLayout#id
	 */
	private View inflateUserLayout(Context context, int layoutId, int id)
	{
		// Inflated without a parent. The custom id is stored as the view tag, which is the key
		// getUserLayout searches for.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		view.setTag(id);
		// New views start at this fixed position. placeUserLayout gives them real coordinates on
		// the next draw.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 5918, 5918);
		userLayoutContainer.addView(view, params);
		return view;
	}
	
	/**
	 * 根据用户自定义视图的id，产生该视图并保存其对应的布局信息，以便调整这些视图的位置
	 * @param context 视图上下文
	 * @param layoutId 自定义布局文件中layout id
	 * @param lon 视图对应经纬度中的经度
	 * @param lat 视图对应经纬度中的纬度
	 * @param id 应用程序为此用户自定义视图所设的自定义id；若此id已被同一布局使用，返回已有的视图，若被其它布局使用，返回null
	 * @return 产生的用户自定义视图
	 * @see UserLayout#id
	 */
	public View addUserLayout(Context context, int layoutId, int lon, int lat, int id)
	{
		View view = null;
		// Both ids must be positive. Otherwise null is returned and nothing is stored.
		if(layoutId > 0 && id > 0)
		{
			// A new id stores the record and inflates the view. A reused id with the same layout
			// returns the existing view. A reused id with a different layout returns null. Both of
			// the last two cases show a toast.
			int index = indexOfUserLayout(id);
			if(index < 0)
			{
				// The record is stored before inflation, so layoutUserLayouts will find the view
				// once it exists.
				userLayouts.add(new UserLayout(layoutId, lon, lat, id));
				view = inflateUserLayout(context, layoutId, id);
			}
			else
			{
				UserLayout userLayout = (UserLayout)userLayouts.get(index);
				if(userLayout.layoutId != layoutId)
				{
					App.getApp().showToast("该id已被另外的用户视图占用");
					view = null;
				}
				else
				{
					view = getUserLayout(userLayout.id);
					App.getApp().showToast("已经存在此用户视图");
				}
			}
		}		
		return view;
	}
	
	/**
	 * 根据用户自定义视图的id，删除该视图并同时删除其对应的布局信息
	 * @param id 应用程序为此用户自定义视图所设的自定义id
	 * @return true:删除成功，false:删除失败
	 * @see #addUserLayout
	 */
	public boolean removeUserLayout(int id)
	{
		// Looks the view up first. If no view carries this id, the method returns false and leaves
		// any stored record in place.
		View view = getUserLayout(id);
		boolean result;
		if(result = view != null)
		{
			// 删除视图
			userLayoutContainer.removeView(view);
			// 删除布局信息
			int index = indexOfUserLayout(id);
			if(index >= 0)
				userLayouts.remove(index);
		}
		return result;
	}
	
	/**
	 * 根据用户自定义视图的id，找到与其对应的用户自定义视图
	 * @param id 应用程序为此用户自定义视图所设的自定义id
	 * @return 视图对象
	 */
	public View getUserLayout(int id)
	{
		// Ids of 0 or below always give null. Otherwise it finds the user container among this
		// layout's children and compares each direct child's tag with the id by unboxing it. The
		// search stops after the container, so views elsewhere are never matched.
		if(id > 0)
		{
			final int COUNT = getChildCount();
			for(int i = 0; i < COUNT; i++)
			{
				View v = getChildAt(i);
				if(v == userLayoutContainer)
				{
					int j, count = ((ViewGroup)v).getChildCount();
					for(j = 0; j < count; j++)
					{
						View child = ((ViewGroup)v).getChildAt(j);
						Object object = child.getTag();
						if(object != null && (Integer)object == id)
							return child;
					}
					break;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据用户自定义视图的id和坐标点，更新此用户自定义视图布局的位置信息，以便再次调整这些视图的位置
	 * @param id 应用程序为此用户自定义视图所设的自定义id
	 * @param lon 视图对应经纬度中的经度
	 * @param lat 视图对应经纬度中的纬度
	 * @return true:更新成功，false:更新失败
	 */
	public boolean updateUserLayout(int id, int lon, int lat)
	{
		// Changes only the stored coordinates. The view moves on the next draw, when
		// layoutUserLayouts calls placeUserLayout.
		boolean result = false;
		int index = indexOfUserLayout(id);
		if(result = index >= 0)
		{
			UserLayout userLayout = (UserLayout)userLayouts.get(index);
			userLayout.lon = lon;
			userLayout.lat = lat;
		}
		return result;
	}
	
	/**
	 * 根据用户自定义视图的id，找到与其对应的布局信息对象的索引位置
	 * @param id
	 * @return 与此id对应的布局信息对象的索引位置，不存在时返回-1
	 * @see UserLayout#id
	 */
	private int indexOfUserLayout(int id)
	{
		// Linear search that returns the first record with a matching custom id, or -1 when none
		// matches.
		int i, count = userLayouts.size();
		for(i = 0; i < count; i++)
			if(((UserLayout)userLayouts.get(i)).id == id)
				return i;
		return -1;
	}

	/**
	 * 设定视图模式按钮的使用状态
	 * @param type 控件使用状态<ul>
	 * <li>0:不启用（不显示）</li>
	 * <li>1:启用并显示</li>
	 * <li>2:隐藏</li></ul>
	 * @return true:设定成功，false:设定失败
	 */
	public boolean setViewSwitchButtonUsed(int type)
	{
		// The type is stored as the tag even when it is invalid. Types 0 and 2 both hide the
		// button, 1 shows it, and any other value returns false with visibility unchanged.
		boolean result = false;
		if(viewSwitchButton != null)
		{
			viewSwitchButton.setTag(Integer.valueOf(type));
			switch(type)
			{
				case 0:
				case 2:
					viewSwitchButton.setVisibility(View.GONE);
					result = true;
					break;
				case 1:
					viewSwitchButton.setVisibility(View.VISIBLE);
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}
	
	/**
	 * 设定放大缩小按钮的使用状态
	 * @param type 控件使用状态<ul>
	 * <li>0:不启用（不显示）</li>
	 * <li>1:启用并显示</li>
	 * <li>2:隐藏</li></ul>
	 * @return true:设定成功，false:设定失败
	 */
	public boolean setZoomButtonUsed(int type)
	{
		boolean result = false;
		if(zoomInButton != null && zoomOutButton != null)
		{
			// Both buttons always share the same tag and visibility.
			zoomInButton.setTag(Integer.valueOf(type));
			zoomOutButton.setTag(Integer.valueOf(type));
			switch(type)
			{
				case 0:
				case 2:
					zoomInButton.setVisibility(View.GONE);
					zoomOutButton.setVisibility(View.GONE);
					result = true;
					break;
				case 1:
					zoomInButton.setVisibility(View.VISIBLE);
					zoomOutButton.setVisibility(View.VISIBLE);
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}
	
	/**
	 * 设定可否使用放大缩小视图
	 * @param type 控件使用状态<ul>
	 * <li>0:不启用（不显示）</li>
	 * <li>1:启用并显示</li>
	 * <li>2:先隐藏，之后由放大缩小图的通知控制显隐</li></ul>
	 * @return true:设定成功，false:设定失败
	 */
	public boolean setZoomCrossUsed(int type)
	{
		boolean result = false;
		if(zoomCross != null)
		{
			// The tag is what ZoomCross.onEventOccured reads. Only type 2 lets later ZoomNotifier
			// events show or hide the view. Types 0 and 1 keep it fixed hidden or shown.
			zoomCross.setTag(Integer.valueOf(type));
			switch(type)
			{
				case 0:
				case 2:
					zoomCross.setVisibility(View.GONE);
					result = true;
					break;
				case 1:
					zoomCross.setVisibility(View.VISIBLE);
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}
	
	/**
	 * 设定点击自身是否隐藏放大缩小视图
	 * @param value true:是，false:否
	 */
	public void setCloseZoomCrossByClick(boolean value)
	{
		if(zoomCross != null)
			zoomCross.setCloseOnClick(value);
	}
	
	/**
	 * 显示全景缩略图，并设定显示的透明度
	 * @param alpha 透明度
	 * @return true:设定成功，false:设定失败
	 */
	public boolean showWholeView(int alpha)
	{
		// The alpha is clamped to 0..255 inside WholeView. The return value reports whether
		// WholeViewObject allowed showing.
		return wholeView.show(alpha);
	}
	
	/**
	 * 隐藏全景缩略图
	 * @return true:设定成功，false:设定失败
	 */	
	public boolean hideWholeView()
	{
		return wholeView.hide();
	}
	
	/**
	 * 判断全景缩略图是否可见
	 * @return true：是，false：否。
	 */
	public boolean isWholeViewShown()
	{
		return wholeView.isWholeViewShown();
	}
	
	/**  
	 * 设置缩放手势灵敏度  
	 * @param coefficient 灵敏系数
	 * @param moveCoef 移动系数
	 * @param timeout 超时时间
	 */
	public void setZoomSensitivityParam(int coefficient, float moveCoef, int timeout)
	{
		// Applies only to the 2D view's multi-finger zoom. The 3D view uses translateAction
		// instead.
		map2dView.setZoomSensitivityParam(coefficient, moveCoef, timeout);
	}
	
	/**  
	 * 设置3D真实模式下的平移手势灵敏度  
	 * @param param 平移灵敏系数
	 */
	public void setTranslateSensitivityParam(int param)
	{
		map3dView.setTranslateSensitivityParam(param);
	}
	
	/**
	 * 在地图上添加一个自定义点图层
	 * @param poiList 存放自定义图标点信息的列表
	 * @param coord 坐标参数
	 * @param r 区域
	 */
	public void addPoiLayer(ArrayList poiList, int[] coord, Rect r)
	{
		// The layer is kept by MapObject's POI layer object. Map2dView.onFingerLongPress searches
		// it for touched POIs.
		MapObject.getObject().getPoiLayerObject().addPoiLayer(poiList, coord, r);
	}
	
	/**
	 * 删除一个自定义点图层
	 * @param poiList 添加图层时使用的列表
	 * @return 成功或失败
	 * @see #addPoiLayer
	 */
	public boolean removePoiLayer(ArrayList poiList)
	{
		return MapObject.getObject().getPoiLayerObject().removePoiLayer(poiList);
	}
	
	/**
	 * 删除所有自定义点图层
	 */
	public void removeAllPoiLayer()
	{
		MapObject.getObject().getPoiLayerObject().removeAllPoiLayer();
	}
	
	/**
	 * 重绘地图
	 * @param force 是否强制绘制
	 */
	public void repaint(boolean force)
	{
		// use3dMode decides which view is refreshed. The 2D repaint ignores the request while a
		// drag or pinch is in progress.
		if(use3dMode)
		{
			if(map3dView != null)
				map3dView.requestRender();
		}
		else
			if(map2dView != null)
				map2dView.repaint(force);
	}

	/**
	 * 注销监听器并销毁子视图
	 */
	public void onDestroy() 
	{ 
		// Unregisters the same four notifiers the constructor registered. The child views then
		// release their own listeners.
		MapViewChangedNotifier.getNotifier().removeListener(this);
		DayNightNotifier.getNotifier().removeListener(this);
		ScreenActiveNotifier.getNotifier().removeListener(this);
		Map3Dand25DChangedNotifier.getNotifier().removeListener(this);
		if(zoomCross != null)
			zoomCross.onDestroy();
		if(wholeView != null)
			wholeView.onDestroy();
		if(flipLayout != null)
			flipLayout.clearViews();
		if(overlayLayout != null)
			overlayLayout.clearViews(); 
	}
	
	/**
	 * An event with exactly three pointers goes only to the container's translate action and is
	 * never dispatched to children. Any other pointer count takes the normal path to the map
	 * views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		//手势拦截
		if(event.getPointerCount() == 3)
			return translateAction.notifyTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 重绘所有子视图后，对所有用户自定义视图的位置进行相应调整
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// User views are repositioned after the children draw. Their new layout params therefore
		// appear on the following layout pass.
		super.dispatchDraw(canvas);
		layoutUserLayouts();
	}
	
	/**
	 * 地图的显示模式发生变化时调用此方法
	 * @param mapObject 当前地图对象
	 */
	private void updateViewMode(MapObject mapObject)
	{
		// View mode 2 selects 3D only when real 3D data exists. Otherwise, or in any other mode,
		// the 2D view is shown. The visibility checks make rendering toggle only on an actual
		// change. A forced repaint follows either way.
		if(mapObject.getViewMode() == 2)
		{
			use3dMode = mapObject.existReal3dData();
			if(use3dMode)
			{
				if(map2dView.getVisibility() != View.GONE)
				{
					map2dView.setVisibility(View.GONE);
					map3dView.setRenderEnabled(true);
				}
			}
			else
				if(map2dView.getVisibility() != View.VISIBLE)
				{
					map2dView.setVisibility(View.VISIBLE);
					map3dView.setRenderEnabled(false);
				}
		}
		else
		{
			use3dMode = false;
			if(map2dView.getVisibility() != View.VISIBLE)
			{
				map2dView.setVisibility(View.VISIBLE);
				map3dView.setRenderEnabled(false);
			}
		}
		repaint(true);
	}
	
	/**
	 * 设定是否使用3D模式，逻辑和{@link #updateViewMode(MapObject)}接近
	 * @param enable true：使用，false：不用
	 */
	private void set3dMode(boolean enable)
	{
		// Acts only when the flag changes. Unlike updateViewMode, it checks neither view mode nor
		// 3D data, and it does not repaint.
		if(use3dMode != enable)
		{
			use3dMode = enable;
			if(use3dMode)
			{
				if(map2dView.getVisibility() != View.GONE)
				{
					map2dView.setVisibility(View.GONE);
					map3dView.setRenderEnabled(true);
				}
			}
			else
				if(map2dView.getVisibility() != View.VISIBLE)
				{
					map2dView.setVisibility(View.VISIBLE);
					map3dView.setRenderEnabled(false);
				}
		}
	}
	
	/**
	 * 保存当前地图状态
	 * @param saveInstanceStateMap 存储状态的Bundle对象
	 * @see MapView#onMyRestoreInstanceState
	 */
	final void onMySaveInstanceState(Bundle saveInstanceStateMap)
	{
		// Child views save first, then this view's fields under "MapView."-prefixed keys.
		// onMyRestoreInstanceState reads them back in the same order. The constructor also reads
		// the four position keys from activity.savedState.
		zoomCross.onMySaveInstanceState(saveInstanceStateMap);
		wholeView.onMySaveInstanceState(saveInstanceStateMap);
		if(flipLayout != null)
			flipLayout.onMySaveInstanceState(saveInstanceStateMap);
		if(overlayLayout != null)
			overlayLayout.onMySaveInstanceState(saveInstanceStateMap);
		
		saveInstanceStateMap.putInt("MapView.Elevation", elevation);
		saveInstanceStateMap.putBoolean("MapView.FreezeMap", freezeMap);
		saveInstanceStateMap.putInt("MapView.mZoomCrossPortPosition", zoomCrossPortPosition);
		saveInstanceStateMap.putInt("MapView.mZoomCrossLandPosition", zoomCrossLandPosition);
		saveInstanceStateMap.putInt("MapView.mWholeViewPortPosition", wholeViewPortPosition);
		saveInstanceStateMap.putInt("MapView.mWholeViewLandPosition", wholeViewLandPosition);
		
		// User layouts are stored as records only. Views are re-inflated from these records on
		// restore.
		saveUserLayouts(saveInstanceStateMap);
	}

	/**
	 * 恢复保存的地图状态
	 * @param savedInstanceStateMap 存储状态的Bundle对象
	 * @see #onMySaveInstanceState
	 */
	final void onMyRestoreInstanceState(Bundle savedInstanceStateMap)
	{	
        // Restored positions are not applied until updateZoomCrossPosition or
        // updateWholeViewPosition is called.
        zoomCross.onMyRestoreInstanceState(savedInstanceStateMap);
		wholeView.onMyRestoreInstanceState(savedInstanceStateMap);
		if(flipLayout != null)
			flipLayout.onMyRestoreInstanceState(savedInstanceStateMap);
		if(overlayLayout != null)
			overlayLayout.onMyRestoreInstanceState(savedInstanceStateMap);
		
		elevation = savedInstanceStateMap.getInt("MapView.Elevation");
		freezeMap = savedInstanceStateMap.getBoolean("MapView.FreezeMap");
		zoomCrossPortPosition = savedInstanceStateMap.getInt("MapView.mZoomCrossPortPosition");
		zoomCrossLandPosition = savedInstanceStateMap.getInt("MapView.mZoomCrossLandPosition");
		wholeViewPortPosition = savedInstanceStateMap.getInt("MapView.mWholeViewPortPosition");
		wholeViewLandPosition = savedInstanceStateMap.getInt("MapView.mWholeViewLandPosition");
		
		restoreUserLayouts(savedInstanceStateMap);
	}
	
	/**
	 * 保存所有自定义视图的布局信息和个数
	 * @param saveInstanceStateMap MapView对象的某状态快照
	 */
	private final void saveUserLayouts(Bundle saveInstanceStateMap)
	{
		if(userLayouts != null)
		{
			// Writes the count plus one int array per record, keyed by index. For example, two
			// layouts produce UserLayoutList0 and UserLayoutList1.
			int i, size = userLayouts.size();
			saveInstanceStateMap.putInt("MapView.UserLayoutListSize", size);
			for(i = 0; i < size; i++)
				saveInstanceStateMap.putIntArray("MapView.UserLayoutList" + i, ((UserLayout)userLayouts.get(i)).toArray());
		}
	}
	
	/**
	 * 恢复所有自定义视图的布局信息，并重新添加这些视图
	 * @param savedInstanceStateMap MapView对象的某状态快照
	 */
	private final void restoreUserLayouts(Bundle savedInstanceStateMap)
	{
		if(userLayouts != null)
		{
			// The list is cleared first. A missing size key reads as 0, which restores nothing and
			// inflates nothing.
			userLayouts.clear();
			UserLayout userLayout;
			int i, size = savedInstanceStateMap.getInt("MapView.UserLayoutListSize");
			for(i = 0; i < size; i++)
			{
				userLayout = new UserLayout();
				userLayout.fromArray(savedInstanceStateMap.getIntArray("MapView.UserLayoutList" + i));
				userLayouts.add(userLayout);
			}
			// Re-inflation uses the application context, not the activity.
			if(size > 0)
				addUserLayoutViews(App.getApp().getApplicationContext());	// 有用户自定义布局就添加用户布局
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Cycles to the next view mode and refreshes the button label from MapObject. A view-mode
		// change may also arrive through MapViewChangedNotifier and call updateViewMode.
		if(v == viewSwitchButton)
		{
			MapObject.getObject().switchNextViewMode();
			viewSwitchButton.setText(MapObject.getObject().getViewModeName());
			repaint(true);
		}
		else
			if(v == zoomInButton)
			{
				// Zoom-button clicks change the scale in MapObject and force a full redraw.
				MapObject.getObject().zoomIn();
				repaint(true);
			}
			else
				if(v == zoomOutButton)
				{
					MapObject.getObject().zoomOut();
					repaint(true);
				}
				else
					if(v == zoomCross)
					{
						// Zoom-cross clicks do anything only when close-on-click is enabled.
						zoomCross.doClick();
					}
	}

	@Override
	public void onEventOccured(Notifier notifier, Object object)
	{
		// Each notifier carries its own payload type. MapObject triggers a view-mode update.
		// DayNight sends an Integer, where 1 means night. ScreenActive sends an Integer, where 0
		// means inactive, and it is forwarded to the activity. The 3D toggle sends a Boolean. A
		// payload of any other type is ignored.
		if(notifier instanceof MapViewChangedNotifier)
		{
			if(object instanceof MapObject)
				updateViewMode((MapObject)object);
		}
		else
			if(notifier instanceof DayNightNotifier)
			{
				if(object instanceof Integer)
				{
					int value = ((Integer)object).intValue();
					nightMode = value == 1;
				}
			}
			else
				if(notifier instanceof ScreenActiveNotifier)
				{
					if(object instanceof Integer)
					{
						screenInactive = ((Integer)object).intValue() == 0;
						if(activity != null)
						{
							activity.onMyScreenActiveChanged((Integer)object);
						}
					}
				}
				else
					if(notifier instanceof Map3Dand25DChangedNotifier)
					{
						if(object instanceof Boolean)
							set3dMode((Boolean)object);
					}
	}
	
	/**
	 * 放大缩小图视图
	 */
	private final class ZoomCross extends View implements Notifier.IEventListener
	{
		/**
		 * 点击自身是否隐藏
		 */
		private boolean closeOnClick;
		private Paint paint;
		
		/**
		 * 构造一个放大缩小图视图
		 * @param context 视图上下文
		 */
		public ZoomCross(Context context)
		{
			this(context, null);
		}
		
		/**
		 * 构造一个放大缩小图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 */
		public ZoomCross(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);
		}
		
		/**
		 * 构造一个放大缩小图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 * @param defStyle 默认风格
		 */
		public ZoomCross(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			// The view registers itself with ZoomNotifier, and onDestroy removes it.
			// MapView.onDestroy must therefore call it.
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ZoomNotifier.getNotifier().addListener(this);
		}
		
		/**
		 * 设定点击自身后是否隐藏视图
		 * @param value true:是，false:否
		 */
		public void setCloseOnClick(boolean value)
		{
			closeOnClick = value;
		}
		
		/**
		 * 执行由点击自身触发后应该做的事项
		 */
		public void doClick()
		{
			// Only when close-on-click is set does the click reach ZoomObject.onClick.
			if(closeOnClick)
				ZoomObject.getObject().onClick();
		}
		
		/**
		 * 销毁自身
		 */
		public void onDestroy()
		{
			ZoomNotifier.getNotifier().removeListener(this);
		}
		
		/**
		 * 保存视图状态
		 * @param saveInstanceStateMap 存储视图状态的Bundle对象
		 */
		private void onMySaveInstanceState(Bundle saveInstanceStateMap)
		{
			// The key is written only when the view is visible. A hidden view leaves it absent,
			// and getInt then returns 0 on restore.
			if(zoomCross.getVisibility() == View.VISIBLE)
				saveInstanceStateMap.putInt("MapView.ZoomCross.Visible", 1);
		}
		
		/**
		 * 重新加载视图信息
		 * @param savedInstanceStateMap 存储视图状态的Bundle对象
		 */
		private void onMyRestoreInstanceState(Bundle savedInstanceStateMap)
		{
			// The view is made visible again only if the key was set and ZoomObject still reports
			// that it is shown.
			if(1 == savedInstanceStateMap.getInt("MapView.ZoomCross.Visible") && ZoomObject.getObject().isShown())
				zoomCross.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if(activity != null)
			{
				// ZoomObject draws first, then the activity can draw over the same rectangle.
				ZoomObject.getObject().draw(canvas);
				activity.onMyDrawSomethingInZoom(canvas, ZoomObject.getObject().getRect());
			}
		}

		@Override
		public void onEventOccured(Notifier notifier, Object object)
		{
			// Notifications change visibility only while the usage tag is 2. Value 0 hides the
			// view, 1 shows it, 3 only redraws, and other values are ignored. When an overlay
			// layout exists, it performs the show or hide instead of this view.
			if(!(notifier instanceof ZoomNotifier))
				return;
			// 仅在使用状态为2时由通知控制显隐
			if(((Integer)getTag()).intValue() != 2)
				return;
			if(object instanceof Integer)
			{
				int value = ((Integer)object).intValue();
				if(value == 0)
				{
					if(overlayLayout != null)
						overlayLayout.showView(this, View.GONE);
					else
						setVisibility(View.GONE);
					if(activity != null)
						activity.onMyZoomCross(0);
				}
				else
					if(value == 1)
					{
						if(overlayLayout != null)
							overlayLayout.showView(this, View.VISIBLE);
						else
							setVisibility(View.VISIBLE);
						if(activity != null)
							activity.onMyZoomCross(1);
					}
					else
						if(value == 3)
							invalidate();
			}
		}
	}
	
	/**
	 * 全景缩略图视图
	 */
	private final class WholeView extends View implements Notifier.IEventListener
	{
		/**
		 * Kept within 0..255 by setAlpha, and used as the paint alpha when the thumbnail bitmap is
		 * drawn.
		 */
		private int alpha;
		
		/**
		 * 构造全景缩略图视图
		 * @param context 视图上下文
		 */
		public WholeView(Context context)
		{
			this(context, null);
		}
		
		/**
		 * 构造全景缩略图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 */
		public WholeView(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);
		}
		
		/**
		 * 构造全景缩略图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 * @param defStyle 默认风格
		 */
		public WholeView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			// Starts fully opaque and registers for whole-view and day/night events, which
			// onDestroy unregisters.
			alpha = 0xFF;
			WholeViewNotifier.getNotifier().addListener(this);
			DayNightNotifier.getNotifier().addListener(this);
			WholeViewObject.getObject().setSimpleMode(false, false);
		}
		
		/**
		 * 销毁自身
		 */
		public void onDestroy()
		{
			WholeViewNotifier.getNotifier().removeListener(this);
			DayNightNotifier.getNotifier().removeListener(this);
		}
		
		/**
		 * 设定透明度
		 * @param alpha 透明度
		 */
		private final void setAlpha(int alpha)
		{
			// Clamps to 0..255. For example, 300 becomes 255 and -5 becomes 0.
			this.alpha = Math.max(0, alpha);	// 保证最小Alpha值为0
			this.alpha = Math.min(0xFF, this.alpha);	// 保证最大Alpha值不超过255
		}
		
		/**
		 * 设定透明度后，通知显示自身
		 * @param alpha 透明度
		 * @return true:显示成功，false:显示失败
		 */
		private final boolean show(int alpha)
		{
			// The alpha is stored even when showing is refused. Visibility changes only through
			// the whole-view event this view listens for.
			setAlpha(alpha);
			boolean result = WholeViewObject.getObject().canShow();
			if(result)
				WholeViewNotifier.getNotifier().trigger(1);
			return result;
		}
		
		/**
		 * 通知隐藏自身
		 * @return true:隐藏成功，false:隐藏失败
		 */
		private final boolean hide()
		{
			boolean result = false;
			// Returns false without notifying anyone when the view is already hidden.
			if(getVisibility() == View.VISIBLE)
			{
				result = true;
				WholeViewNotifier.getNotifier().trigger(0);
			}
			return result;
		}
		
		/**
		 * 检测是否显示自身
		 * @return true:显示，false:隐藏
		 */
		private final boolean isWholeViewShown()
		{
			return getVisibility() == View.VISIBLE;
		}
		
		@Override
		protected void onDraw(Canvas canvas) 
		{
			super.onDraw(canvas);
			
			SystemClock.currentThreadTimeMillis();
			// The cached thumbnail is drawn at the origin with the stored alpha. The car marker
			// and the activity's extra drawing go on top.
			Bitmap bitmap = WholeViewObject.getObject().draw();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAlpha(alpha);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			WholeViewObject.getObject().drawCarOnView(canvas);
			if(activity != null)
				activity.onMyDrawSomethingInWholeView(canvas, WholeViewObject.getObject().getPathNodeCoordinate(), WholeViewObject.getObject().getRect());
			SystemClock.currentThreadTimeMillis();
		}
		
		/**
		 * 保存视图状态
		 * @param saveInstanceStateMap 存储视图状态的Bundle对象
		 */
		private void onMySaveInstanceState(Bundle saveInstanceStateMap)
		{
			if(getVisibility() == View.VISIBLE) 
				saveInstanceStateMap.putInt("MapView.MapWholeView.Visible", 1);
			saveInstanceStateMap.putInt("MapView.MapWholeView.mAlpha", alpha);
		}

		/**
		 * 重新加载视图信息
		 * @param savedInstanceStateMap 存储视图状态的Bundle对象
		 */
		private void onMyRestoreInstanceState(Bundle savedInstanceStateMap)
		{
			if(1 == savedInstanceStateMap.getInt("MapView.MapWholeView.Visible"))
				setVisibility(View.VISIBLE);
			// The alpha is restored without clamping. A missing key gives 0, which makes the
			// thumbnail fully transparent.
			alpha = savedInstanceStateMap.getInt("MapView.MapWholeView.mAlpha");
		}

		@Override
		public void onEventOccured(Notifier notifier, Object object)
		{
			// Value 0 hides the view and value 1 shows it, each only on an actual change and each
			// with a forced map repaint. Value 2 only redraws the thumbnail. Day/night events
			// redraw it only while it is visible.
			if(notifier instanceof WholeViewNotifier)
			{
				if(object instanceof Integer)
				{
					int value = ((Integer)object).intValue();
					if(value == 0)
					{
						if(getVisibility() == View.VISIBLE)
						{
							setVisibility(View.GONE);
							repaint(true);
						}
					}
					else
					if(value == 1)
					{
						if(getVisibility() != View.VISIBLE)
						{
							setVisibility(View.VISIBLE);
							repaint(true);
						}
					}
					else
					if(value == 2)
						invalidate();
				}
			}
			else if(notifier instanceof DayNightNotifier)
			{
				if(getVisibility() == View.VISIBLE)
					invalidate();
			}
		}
	}
	
	/**
	 * 2D地图视图
	 */
	private final class Map2dView extends View implements FingerDragAction.IDragMapListener, MultiFingerZoomAction.IMultiFingerZoomListener
	{
		/**
		 * 底图位图对象
		 */
		private Bitmap mapBitmap;
		/**
		 * 绘制底图位图的矩形区域
		 */
		private Rect mapRect = new Rect();
		/**
		 * 底图的偏移
		 */
		private int dragOffsetX, dragOffsetY;
		private Paint paint;
		/**
		 * While true, repaint requests are ignored, so the engine is not asked to re-render during
		 * a drag or pinch.
		 */
		private boolean dragging;
		private boolean multiFingerActive;
		private FingerDragAction dragAction;
		private MultiFingerZoomAction zoomAction; 
		private int fingerDownX;
		private int fingerDownY;
		/**
		 * Tells a tap from a drag or long press. onFingerUp reports a click only when this is
		 * false, and it always resets the flag.
		 */
		private boolean fingerMoved;
		/**
		 * 绘制状态
		 */
		private int drawState;
		/**
		 * 读取和绘制耗时，单位毫秒
		 */
		private long readTime, drawTime;
		
		/**
		 * 构造2D地图视图
		 * @param context 视图上下文
		 */
		public Map2dView(Context context)
		{
			this(context, null);
		}
		
		/**
		 * 构造2D地图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 */
		public Map2dView(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);
		}
		
		/**
		 * 构造2D地图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 * @param defStyle 默认风格
		 */
		public Map2dView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			init(context);
		}
		
		private void init(Context context)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFFF00FF);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(28F);
			
			dragAction = new FingerDragAction(this);
			
	        // The pinch action is sized to the map dimensions known at construction and starts
	        // with sensitivity 8, 2.5 and 260.
	        zoomAction = new MultiFingerZoomAction(this, MapObject.getObject().getWidth(), MapObject.getObject().getHeight());
	        zoomAction.setSensitivityParam(8, 2.5f, 260);
		}

		/**  
		 * 设置缩放手势灵敏度  
		 * @param coefficient 灵敏系数
		 * @param moveCoef 移动系数
		 * @param timeout 超时时间
		 */
		private void setZoomSensitivityParam(int coefficient, float moveCoef, int timeout)
		{
	        zoomAction.setSensitivityParam(coefficient, moveCoef, timeout);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean result;
			// A frozen map falls back to plain View handling. Otherwise several pointers go to the
			// pinch action and one pointer goes to the drag action.
			if(freezeMap)
				result = super.onTouchEvent(event);
			else
			{
				int fingerCount = event.getPointerCount();
				// 多指缩放，单指拖动
				if(fingerCount > 1 )
					result = zoomAction.notifyTouchEvent(event);
				else if(fingerCount == 1)
					result = dragAction.notifyTouchEvent(event);
				else
					result = super.onTouchEvent(event);
			}
			return result;
		}
		
		/**
		 * 根据绘制状态读取数据、绘制底图及其上的天空、移动指示和比例尺
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// While the engine mutex is held, nothing is read or rendered. Only the cached bitmap
			// and the sky are drawn.
			if(App.getApp().mMEKMutexLock)
			{
				// 引擎锁定时只绘制已有的底图
				Log.i("middleware", "MapView.Map2dView.onDraw...MutexLock");
				fillBackground(canvas);
				if(mapBitmap != null)
				{
					canvas.drawBitmap(mapBitmap, null, mapRect, paint);
					
					// 绘制天空
					MapObject.getObject().readSkyData();
					MapObject.getObject().drawSky(canvas);
				}
			}
			else if(activity != null)
			{
				// drawState chooses the work. At 0 nothing is drawn. At 1 the cached bitmap is
				// drawn. At 2 data is read but nothing is drawn. At 3 data is read and the bitmap
				// drawn. At 4 data is read, a new bitmap rendered and then drawn. States 0 and 2
				// skip onMyDrawMapWillFinish, and afterwards the state always returns to 1.
				if(drawState > 0)
				{
					if(drawState > 1)
						readData();
					
					if(drawState > 3)
						drawMapContent();
					
					SystemClock.currentThreadTimeMillis();
					if(drawState > 2 || drawState == 1)
					{
						fillBackground(canvas);
						if(mapBitmap != null)
						{
							// 拖动时按手指偏移平移底图
							if(1 == activity.getMapController().getParam(6) && MapObject.getObject().getViewMode() != 2)
							{
								// In this drag mode the cached bitmap's rectangle keeps its size
								// but moves to the drag offset. For example, a rect of 0,0,480,800
								// with an offset of (30,-20) becomes 30,-20,510,780.
								int width = mapRect.width();
								int height = mapRect.height();
								mapRect.left   = dragOffsetX;
								mapRect.right  = dragOffsetX + width;
								mapRect.top    = dragOffsetY;
								mapRect.bottom = dragOffsetY + height;
							}
							
							canvas.drawBitmap(mapBitmap, null, mapRect, paint);
							
							//绘制天空
							MapObject.getObject().readSkyData();
							MapObject.getObject().drawSky(canvas);
							
							//绘制移动指示
							MapObject.getObject().readMoveIndicatorData();
							MapObject.getObject().drawMoveIndicator(canvas);
							
							//绘制比例尺
							MapObject.getObject().readScaleData();
							MapObject.getObject().drawScale(canvas);
						}
					}
					SystemClock.currentThreadTimeMillis();
				}
				
				if(drawState != 0 && drawState != 2)
				{
					activity.onMyDrawMapWillFinish();
				}
				// Later invalidations that do not call repaint only redraw the cached bitmap.
				drawState = 1;
			}
		}
		
		/**
		 * 重绘图片
		 * @param force 是否强制重绘
		 */
		private final void repaint(boolean force)
		{
			if(!dragging)
			{
				// A forced repaint also renders a new bitmap (state 4). A plain one only reads
				// data (state 2).
				drawState = force ? 4 : 2;
				invalidate();
			}
		}
		
		/**
		 * 读取底图数据
		 * @return true:读取成功，false:读取失败
		 */
		private final boolean readData()
		{
			// Timings are reset and the read duration is recorded in thread milliseconds.
			drawTime = readTime = 0;
			long traceStart = SystemClock.currentThreadTimeMillis();
			boolean result = MapObject.getObject().readBaseData();
			readTime = SystemClock.currentThreadTimeMillis() - traceStart;
			return result;
		}
		
		/**
		 * 绘制底图位图，并让activity在其上绘制
		 */
		private final void drawMapContent()
		{
			// 绘图
			long traceStart = SystemClock.currentThreadTimeMillis();
			// The engine renders onto an opaque theme background, and the activity then draws onto
			// the engine's map canvas. Only after that is mapRect reset to MapObject's rectangle,
			// which clears any earlier drag offset or pinch rectangle.
			mapBitmap = MapObject.getObject().drawBaseMap(getBackgroundColor());
			activity.onMyDrawSomethingInMap(MapObject.getObject().getMapCanvas(), MapObject.getObject().getRect());
			drawTime = SystemClock.currentThreadTimeMillis() - traceStart;

			mapRect.set(MapObject.getObject().getLeft(), MapObject.getObject().getTop(), MapObject.getObject().getLeft() + MapObject.getObject().getWidth(), MapObject.getObject().getTop() + MapObject.getObject().getHeight());
		}
		
		/**
		 * 获取背景颜色
		 * @return 当前比例尺级别下主题的背景颜色(不透明)
		 */
		private int getBackgroundColor()
		{
			// ORing in 0xFF000000 forces full alpha on the theme colour for the current scale
			// level.
			return 0xFF000000 | ThemeObject.getColor(MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL), ThemeObject.AEA_ADMIN, 0);
		}
		
		/**
		 * 用背景色填充背景
		 */
		private void fillBackground(Canvas canvas)
		{
			GraphicCanvas.fillRect(canvas, 0, 0, MapObject.getObject().getWidth(), MapObject.getObject().getHeight(), getBackgroundColor());
		}

		@Override
		public void onFingerDown(int x, int y)
		{
			// The start point is recorded only in the offset-drag mode. The same getParam(6) and
			// view-mode test is used in onFingerMove and onDraw.
			if (activity != null && 1 == activity.getMapController().getParam(6) 
				&& MapObject.getObject().getViewMode() != 2) 
			{
				fingerDownX = x; 
				fingerDownY = y;
			}
		}

		@Override
		public void onFingerMove(int x, int y)
		{	
			fingerMoved = true;
			if(activity != null)
				activity.onMyMapMoving();

			if (activity != null && 1 == activity.getMapController().getParam(6) 
					&& MapObject.getObject().getViewMode() != 2) 
			{
				// For example, a touch down at (100,200) moving to (130,180) gives an offset of
				// (30,-20). State 1 then draws the cached bitmap shifted, and dragging blocks
				// repaints until the finger lifts.
				dragOffsetX = x - fingerDownX;
				dragOffsetY = y - fingerDownY; 
				drawState = 1;
				dragging = true;
			} 
			else 
			{
				// 实时绘图
				drawState = 4;
			}
			invalidate();
		}

		@Override
		public void onFingerUp(int x, int y)
		{
			// Lifting the finger clears the offsets and the dragging flag and asks for a full
			// re-render. A release with no move or long press before it is reported to the
			// activity as a click.
			dragging  = false; 
			dragOffsetY = 0;
			dragOffsetX = 0;
			drawState = 4;
			
			Log.i("test", "onFingerUp(" + x + "," + y+ ")");
			if(activity != null && !fingerMoved)
			{
				Log.i("test", "onMyClick(" + x + "," + y+ ")");
				activity.onMyClick(x, y);
			}
			
			fingerMoved = false;
			
			invalidate();
		}

		@Override
		public void onFingerLongPress(int x, int y)
		{			
			// Marks the touch as moved, so the following finger-up is not also reported as a
			// click. Long presses during a multi-finger gesture are ignored.
			fingerMoved = true;
			if (activity != null && !multiFingerActive) 
			{
				// A POI from the custom layers takes priority. Otherwise the screen point is
				// converted to a map coordinate and reported with the POI nearest to it.
				POI poi = MapObject.getObject().getPoiLayerObject().getTouchPoi(x, y);
				if(poi != null)
				{
					activity.onMyTouchPoi(poi);
				}
				else
				{
					ArrayList points = MapObject.getObject().getPoi(new ScrCoordinate(x, y));
					activity.onMyTouchPosition(x, y, points);
				}
			}
		}

		@Override
		public void onMultiFingerDown()
		{
			multiFingerActive = true;
		}

		@Override
		public void onMultiFingerMove()
		{
		}

		@Override
		public void onMultiFingerUp()
		{
			// Ends a pinch the same way onFingerUp ends a drag, forcing a full re-render.
			dragging  = false;
			multiFingerActive = false;
			dragOffsetY = 0;		
			dragOffsetX = 0;
			drawState = 4;
			invalidate();
		}

		@Override
		public void onScale(Rect rect, int scaleAdjust)
		{
			// The pinch rectangle becomes the draw rectangle, and the offsets follow its corner.
			// In the offset-drag mode, onDraw therefore keeps the rectangle where the pinch put
			// it. State 1 stretches the cached bitmap into it.
			mapRect.set(rect);
			dragOffsetX = mapRect.left;
			dragOffsetY = mapRect.top;
			drawState = 1;
			dragging = true;
			invalidate();
		}

		@Override
		public void onZoomIn() {
			
			// The activity hears of the new scale level only when the engine zoom reports success.
			if (MapObject.getObject().zoomIn()) {
				
				if (null != activity) {
					activity.onMyEngineParamChanged(0, MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL));
				}
			}
		}

		@Override
		public void onZoomOut() {
			
			if (MapObject.getObject().zoomOut()) {
				
				if (null != activity) {
					activity.onMyEngineParamChanged(0, MapEngine.MEK_GetParam(Const.GD_SCALE_LEVEL));
				}
			}
		}
	}
	
	/**
	 * 3D真实模式地图视图
	 */
	private final class Map3dView extends RenderSurfaceView implements FingerDragAction.IDragMapListener, MultiFingerTranslateAction.IMultiFingerMoveListener
	{
		private MultiFingerTranslateAction translateAction;
		private FingerDragAction dragAction;
		private Renderer renderer2;
		private boolean multiFingerActive;
		/**
		 * 3D车标的绘制比例
		 */
		private float mCar3dScale;
		
		/**
		 * 构造一个3D真实模式地图视图
		 * @param context 视图上下文
		 */
		public Map3dView(Context context)
		{
			this(context, null);
		}
		
		/**
		 * 构造一个3D真实模式地图视图
		 * @param context 视图上下文
		 * @param attrs 视图属性
		 */
		public Map3dView(Context context, AttributeSet attrs)
		{
			// Uses the two-argument super constructor, so no default style is applied.
			super(context, attrs);
			init(context);
		}
		
		/**
		 * 初始化此视图，如渲染器等
		 * @param context 视图上下文
		 */
		private void init(Context context)
		{
			// The renderer does the GL drawing. The drag and translate actions only adjust
			// MapObject and request frames. The car scale is read once from Resource.
			renderer2 = new Map3dRenderer(this, context);
			setRenderer(renderer2);
			translateAction = new MultiFingerTranslateAction(this);
			translateAction.setSensitivityParam(18);
			dragAction = new FingerDragAction(this);
			
			mCar3dScale = Resource.getResource().mCar3dScale;
		}
		
		/**  
		 * 设置平移手势灵敏度  
		 * @param param 平移灵敏系数
		 */
		private void setTranslateSensitivityParam(int param)
		{
			translateAction.setSensitivityParam(param);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean result;
			// With the map not frozen, two or more pointers go to the translate action and
			// anything else to the drag action. The container intercepts exactly three pointers
			// first, so this action never receives three-pointer events.
			if(freezeMap)
				result = super.onTouchEvent(event);
			else
			{
				int fingerCount = event.getPointerCount();
				if(fingerCount > 1)
					result = translateAction.notifyTouchEvent(event);
				else
					result = dragAction.notifyTouchEvent(event);
			}
			return result;
		}
		
		@Override
		public void onMove(int pointer, int dir)
		{
			// DIR_SOUTH calls down and DIR_NORTH up; DIR_EAST and DIR_WEST rotate with arguments 0
			// and 1. Any other value only re-renders.
			if(dir == DIR_SOUTH)
				MapObject.getObject().down();
			else
				if(dir == DIR_NORTH)
					MapObject.getObject().up();
				else
					if(dir == DIR_EAST)
						MapObject.getObject().rotate(0);
					else
						if(dir == DIR_WEST)
							MapObject.getObject().rotate(1);
			requestRender();
		}

		@Override
		public void onMultiFingerDown()
		{
			multiFingerActive = true;
		}

		@Override
		public void onMultiFingerMove()
		{
		}

		@Override
		public void onMultiFingerUp()
		{
			multiFingerActive = false;
		}

		@Override
		public void onFingerDown(int x, int y)
		{
		}

		@Override
		public void onFingerMove(int x, int y)
		{
			requestRender();
		}

		@Override
		public void onFingerUp(int x, int y)
		{
			requestRender();
		}

		@Override
		public void onFingerLongPress(int x, int y)
		{
		}

		private class Map3dRenderer extends com.autonavi.xmgd.middleware.ui.GlRenderer
		{
			/**
			 * A single CARINFO is reused and refilled by the engine on every frame.
			 */
			private CARINFO carInfo;
			/**
			 * 判断是否准备好绘图
			 */
			private boolean glReady;
			
			private ArrayList items = new ArrayList();
			
			/**
			 * @param surface
			 * @param context
			 */
			public Map3dRenderer(RenderSurfaceView surface, Context context)
			{
				super(surface);
				carInfo = new CARINFO();
				glReady = false;
			}
			
			/**
			 * 创建时清空引擎绘制区域
			 * @param gl
			 * @param config
			 */
			private void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				MapEngine.GRE_ClearGLES();
			}
			
			/**
			 * 尺寸改变时清除所有模型，然后重新初始化
			 * @param gl
			 * @param width
			 * @param height
			 */
			private void onSurfaceChanged(GL10 gl, int width, int height)
			{
				// All models are discarded first, then GL is re-initialised for the new size with
				// the res3d folder under App.NAVIDATA. The day/night flag passed in is the one
				// current at this moment.
				MapEngine.GRE_DestroyAllModelsOnMapES();
				glReady = MapEngine.GRE_InitGLES(width, height, App.NAVIDATA + "res3d/", nightMode ? 1 : 0) == 1;
			}
			
			/**
			 * 绘制一帧3D地图
			 * @param gl 绘图所需的上下文
			 */
			private void onDrawFrame(GL10 gl)
			{
				if(!glReady)
					return;
				
				MapEngine.GRE_GetMapData();
				long traceStart = SystemClock.currentThreadTimeMillis();
				// The scene is drawn only while the map activity is in the foreground and the
				// render begin call returns 0. Ground comes first, then areas, lines, sky, green
				// belts, path, buildings, POIs, arrows and the car, and the frame is closed with
				// the end call.
				boolean needTack = MapActivity.isMapOnForeground && MapEngine.GRE_BeginRend3DES(0x8800FF) == 0;
				if(needTack)
				{
					MapEngine.GRE_SetDayNight(nightMode ? 1 : 0);	// 设定3D地图的日夜模式
					int gap = (int)(SystemClock.currentThreadTimeMillis() - traceStart);
					MapEngine.GRE_DrawGroundES(nightMode ? 0 : 1);
					MapEngine.GRE_DrawAreaES();
					MapEngine.GRE_DrawLineES();
					MapEngine.GRE_DrawSkyES(nightMode ? 0 : 1);
					MapEngine.GRE_DrawGreenBelt(1.0F);
					MapEngine.GRE_DrawPathES(1, nightMode ? 0 : 1);
					MapEngine.GRE_DrawBuildingES(1, nightMode ? 0 : 1);
					MapEngine.GRE_DrawPoiES(1);
					MapEngine.GRE_DrawArrowES(nightMode ? 0 : 1);
					// The car position is read fresh every frame and drawn at the scale taken from
					// Resource.
					MapEngine.MEK_GetCarInfo(carInfo);
					MapEngine.GRE_DrawCarES(carInfo.lLon, carInfo.lLat, mCar3dScale);
					MapEngine.GRE_EndRend3DES(0);
				}
				int gap = (int)(SystemClock.currentThreadTimeMillis() - traceStart);
			}
			
			@Override
			public void onSurfaceChanged2(int width, int height)
			{
				super.onSurfaceChanged2(width, height);
				// Runs the base class handling first, then the engine setup, passing the gl field
				// the base class holds.
				onSurfaceChanged(gl, width, height);
			}
			
			@Override
			public void onSurfaceCreated2()
			{
				super.onSurfaceCreated2();
				onSurfaceCreated(gl, null);
			}

			@Override
			public void onSurfaceDestroyed()
			{
				super.onSurfaceDestroyed();
			}

			@Override
			public void drawScene(GL10 gl)
			{
				// Frames are skipped outside view mode 2 or without real 3D data. While the engine
				// mutex is held, the user layout update and engine drawing are skipped, but the
				// activity is still told that drawing will finish.
				if(MapObject.getObject().getViewMode() != 2 || !MapObject.getObject().existReal3dData())
					return;
				
				if (!App.getApp().mMEKMutexLock) {
					
					layoutUserLayouts();
					onDrawFrame(gl);
				}
				if(activity != null)
					activity.onMyDrawMapWillFinish();
			}
		}
	}
	
	/**
	 * 保存和恢复用户布局信息的数据表结构
	 */
	private static final class UserLayout
	{
		/**
		 * layout id
		 */
		int layoutId;
		/**
		 * 用户自定义id
		 */
		int id;
		/**
		 * 对应经纬度地图点
		 */
		int lon, lat;
		
		/**
		 * Empty constructor used by restoreUserLayouts before fromArray fills the fields.
		 */
		UserLayout()
		{
		}
		
		UserLayout(int layoutId, int lon, int lat, int id)
		{
			this.layoutId = layoutId;
			this.id = id;
			this.lon = lon;
			this.lat = lat;
		}
		
		int[] toArray()
		{
			// The order layoutId, id, lon, lat must match fromArray, because saveUserLayouts and
			// restoreUserLayouts rely on both.
			return new int[]{this.layoutId, this.id, this.lon, this.lat};
		}
		
		void fromArray(int[] array)
		{
			// Reads four entries in toArray's order. A shorter array throws
			// ArrayIndexOutOfBoundsException.
			this.layoutId = array[0];
			this.id = array[1];
			this.lon = array[2];
			this.lat = array[3];
		}
	}
}
