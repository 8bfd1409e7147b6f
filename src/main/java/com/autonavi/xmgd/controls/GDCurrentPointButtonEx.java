/*
 * Provides a current-location control in a FrameLayout, built from an inflated layout holding two
 * buttons. The left button reports `onCurrentPointClick` and the right reports `onExtraClick` to
 * one registered listener. Backgrounds are chosen by day/night mode and by a visibility flag for
 * the extra button, shared by every instance. `show` and `hide` play a bounce slide combined with
 * a fade, tracked by a small state cycle: SHOW → HIDING → HIDE → SHOWING → SHOW. Calls made
 * mid-animation are ignored.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

public final class GDCurrentPointButtonEx extends FrameLayout {
	private final int SHOW = 0;
	private final int SHOWING = 1;
	private final int HIDE = 2;
	private final int HIDING = 3;

	private int status;

	private Button left;
	private Button right;
	private ICPClickListener who;

	private int currentPointDayResId;
	private int currentPointExtraDayResId;
	private int currentPointNightResId;
	private int currentPointExtraNightResId;
	private int extraDayResId;
	private int extraNightResId;

	/**
	 * Because this flag is static, `setExtraVisible` on one instance changes which backgrounds
	 * `onChanged` picks on every instance.
	 */
	private static boolean extraVisibility = false;

	public GDCurrentPointButtonEx(Context context) {
		this(context, null);
	}

	public GDCurrentPointButtonEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GDCurrentPointButtonEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// New instances start in SHOW, so the first `hide` call animates.
		status = SHOW;
		currentPointDayResId = R.drawable.currentpoint_day;
		currentPointExtraDayResId = R.drawable.currentpoint_extra_day;
		currentPointNightResId = R.drawable.currentpoint_night;
		currentPointExtraNightResId = R.drawable.currentpoint_extra_night;
		extraDayResId = R.drawable.extra_day;
		extraNightResId = R.drawable.extra_night;
		View v = LayoutInflater.from(context).inflate(R.layout.current_point,
				null);
		left = (Button) v.findViewById(R.id.current_point_left);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicks are dropped until `setICPClickListener` has been called.
				if (who != null) {
					who.onCurrentPointClick();
				}
			}

		});
		right = (Button) v.findViewById(R.id.current_point_right);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (who != null) {
					who.onExtraClick();
				}
			}
		});
		addView(v);
	}
	
	public void onChanged(boolean day) {
		if (day) {
			// When the extra button is hidden, only the left background is updated and the right
			// keeps its previous one.
			if (extraVisibility) {
				left.setBackgroundResource(currentPointExtraDayResId);
				right.setBackgroundResource(extraDayResId);
			} else {
				left.setBackgroundResource(currentPointDayResId);
			}
		} else {
			if (extraVisibility) {
				left.setBackgroundResource(currentPointExtraNightResId);
				right.setBackgroundResource(extraNightResId);
			} else {
				left.setBackgroundResource(currentPointNightResId);
			}
		}
	}

	public void setICPClickListener(ICPClickListener who) {
		this.who = who;
	}

	public void setExtraVisible(boolean visible, boolean day) {
		extraVisibility = visible;
		int vis = visible ? View.VISIBLE : View.GONE;
		right.setVisibility(vis);
		// The backgrounds are refreshed at once so the left button matches the new extra state.
		onChanged(day);
	}

	public boolean getExtraVisible() {
		return extraVisibility;
	}

	@Override
	public void setVisibility(int visibilty) {
		super.setVisibility(visibilty);
		// Any value other than VISIBLE, whether INVISIBLE or GONE, sets the state to HIDE. The
		// state then follows direct visibility changes as well as the animations.
		if (visibilty == View.VISIBLE) {
			status = SHOW;
		} else {
			status = HIDE;
		}
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	/** 是否隐藏 */
	public boolean isHide() {
		if (status == HIDE) {
			return true;
		} else {
			return false;
		}
	}

	/** 显示当前位置按钮 */
	public void show() {
		// Only a fully hidden control starts the show animation; calls in SHOW, SHOWING or HIDING
		// do nothing.
		if (status == HIDE) {
			// The slide starts one view-height below its place and moves up to offset 0; `hide`
			// runs the reverse, from 0 down to the height.
			int h = getHeight();
			status = SHOWING;
			/* 显示动画 */
			animationMove(0, h, 0, 0);
		}
	}
	
	/** 隐藏当前位置按钮 */
	public void hide() {
		if (status == SHOW) {
			int h = getHeight();
			status = HIDING;
			/* 隐藏动画 */
			animationMove(0, 0, 0, h);
		}
	}

	private void animationMove(float fromX, float fromY, final float toX,
			final float toY) {
		/* 位移动画 */
		TranslateAnimation move = new TranslateAnimation(fromX, toX, fromY, toY);
		move.setDuration(918);
		// Without fill-after, the view snaps back to its laid-out position when the animation
		// ends. On hide, the GONE set in `onAnimationEnd` is what keeps it out of sight.
		move.setFillAfter(false);
		move.setInterpolator(new BounceInterpolator());
		move.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// Completing HIDING sets the state to HIDE and makes the view GONE.
				if(status == HIDING) {
					status = HIDE;
					setVisibility(GONE);
				} else if(status == SHOWING) {
					status = SHOW;
					setVisibility(VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The view is GONE before a show, so it must be made visible at start for the
				// animation to be seen. The `setVisibility` override sets the state to SHOW, so
				// SHOWING is restored here until the end callback completes the show.
				if(status == SHOWING) {
					setVisibility(VISIBLE);
					status = SHOWING;
				}
			}
			
		});
		AlphaAnimation alphaion;
		// Callers set HIDING or SHOWING before calling here, and that state picks the fade
		// direction.
		if (status == HIDING) {
			alphaion = new AlphaAnimation(1.0f, 0.0f);
		} else {
			alphaion = new AlphaAnimation(0.0f, 1.0f);
		}
		alphaion.setDuration(918);
		/* 添加动画集 */
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(move);
		as.addAnimation(alphaion);
		this.startAnimation(as);
	}

	public interface ICPClickListener {
		void onCurrentPointClick();

		void onExtraClick();
	}

}
