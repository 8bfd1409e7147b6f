/*
 * Stack of two focusable image buttons, zoom in above zoom out, whose clicks go to an optional
 * IZBClickListener. A four-value status tracks shown, showing, hidden and hiding: show and hide
 * set the moving state and start a bouncing slide with a fade, and the animation end handler
 * settles the final state, clickability and visibility. The button images are set only by
 * onChanged, which picks day or night drawables.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

/**
 * Map zoom in / zoom out buttons.
 */
public class GDZoomButton extends LinearLayout {
	/**
	 * SHOWING and HIDING hold only while an animation runs; onAnimationEnd turns them into SHOW or
	 * HIDE.
	 */
	private final int SHOW = 0;
	private final int SHOWING = 1;
	private final int HIDE = 2;
	private final int HIDING = 3;
	
	private ImageView plus;
	private ImageView sub;
	private IZBClickListener who;
	private int status;
	int zoomin_day;
	int zoomin_night;
	int zoomout_day;
	int zoomout_night;


	/**
	 * Listener for zoom button clicks.
	 */
	public interface IZBClickListener {
		public void onZoomInClick();

		public void onZoomOutClick();
	}

	public GDZoomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GDZoomButton(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		plus = new ImageView(context);
		plus.setFocusable(true);
		sub = new ImageView(context);
		sub.setFocusable(true);

		zoomin_day = R.drawable.zoomin_day;
		zoomin_night = R.drawable.zoomin_night;
		zoomout_day = R.drawable.zoomout_day;
		zoomout_night = R.drawable.zoomout_night;

		addView(plus);
		addView(sub);

		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPlus();
			}
		});
		sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doSub();
			}
		});
		
		// Starts shown, so the first hide call animates and a show call does nothing until then.
		status = SHOW;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		plus.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		sub.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setPlusEnable(boolean enabled) {
		plus.setEnabled(enabled);
	}

	public void setSubEnable(boolean enabled) {
		sub.setEnabled(enabled);
	}

	public boolean getPlusEnable() {
		return plus.isEnabled();
	}

	public boolean getSubEnable() {
		return sub.isEnabled();
	}

	public void setIZBClickListener(IZBClickListener who) {
		this.who = who;
	}
	
	/**
	 * Becomes true only once the hide animation has ended; during HIDING this still returns false.
	 */
	public boolean isHide(){
		return this.status == HIDE;
	}
	
	/**
	 * Slides the buttons in from the right.
	 */
	public void show(){
		// A call while hiding reverses the slide; with a width of 80 px, for example, the view
		// moves from x 80 back to 0.
		if(status == HIDE || status == HIDING){
			int width = getWidth();
			status = SHOWING;
			animationMove(width, 0, 0, 0);
		}
	}
	
	/**
	 * Slides the buttons out to the right.
	 */
	public void hide(){
		if(status == SHOW || status == SHOWING){
			int width = getWidth();
			status = HIDING;
			animationMove(0, 0, width, 0);
		}
	}
	
	private void animationMove(float fromXD, float fromYD, float toXD, float toYD ){
		// TranslateAnimation takes fromX, toX, fromY, toY, which is why the parameters are
		// reordered here.
		Animation move = new TranslateAnimation(fromXD, toXD, fromYD, toYD);
		move.setDuration(918);
		// Without fill-after the view snaps back to its laid-out place when done, so hiding
		// depends on the GONE set at the end.
		move.setFillAfter(false);
		move.setInterpolator(new BounceInterpolator());
		move.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				// A finished hide left the view GONE, so a show must make it visible as it starts.
				if(status== SHOWING){
					setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(status == HIDING){
					status = HIDE;
					plus.setClickable(false);
					sub.setClickable(false);
					setVisibility(View.GONE);
				}else if(status == SHOWING){
					status = SHOW;
					plus.setClickable(true);
					sub.setClickable(true);
					setVisibility(View.VISIBLE);
				}
			}
		});
		AlphaAnimation alpha;
		// Reads the status that show or hide set just before this call: fade out while hiding,
		// fade in otherwise, over the same 918 ms as the slide.
		if(status== HIDING){
			alpha = new AlphaAnimation(1, 0);
		}else{
			alpha = new AlphaAnimation(0, 1);
		}
		alpha.setDuration(918);
		// With false, each child keeps its own interpolator, so the bounce applies to the slide
		// only.
		AnimationSet  anim = new AnimationSet(false);
		anim.addAnimation(move);
		anim.addAnimation(alpha);
		startAnimation(anim);
	}
	
	private void doPlus() {
		if (who != null) {
			who.onZoomInClick();
		}
	}

	private void doSub() {
		if (who != null) {
			who.onZoomOutClick();
		}
	}
	
	/**
	 * Switches the button images between day and night style.
	 * @param isDay  true for day style, false for night style
	 */
	public void onChanged(boolean isDay){
		if(isDay){
			plus.setBackgroundResource(zoomin_day);
			sub.setBackgroundResource(zoomout_day);
		}else{
			plus.setBackgroundResource(zoomin_night);
			sub.setBackgroundResource(zoomout_night);
		}
	}
}
