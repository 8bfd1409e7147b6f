/*
 * Builds a frame that holds one speak-now image button anchored bottom-right and sized from
 * MyConfig. The frame starts hidden and fades in when shown. Touch listeners on both the button
 * and the frame swap the button's background between pressed and normal drawables, which are
 * looked up by name at runtime. A click on the frame is forwarded to the button.
 * showVoiceSearchButton changes visibility only when the shown state differs from the one
 * requested.
 */
package com.prilaren.VR_Demo.voicego;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.prilaren.VR_Demo.voicego.misc.MyConfig;

@SuppressWarnings("deprecation")
public class VoiceSearchLayout extends FrameLayout {
	public static final String META_SPEECH						= "Speech";
	public static final String META_SPEECH_PARAM				= "SpeechParam";
	private ImageButton mVoiceSearchButton = null;
	/**
	 * Animates alpha from 0 to 1; init sets its duration, and it replays each time
	 * showVoiceSearchButton makes the frame visible.
	 */
	private final Animation mFadeInAnimation = new AlphaAnimation(0, 1);

	VoiceSearchLayout(Activity activity) {
		// The view is built on the application context, while the activity itself is used for
		// resources, the package name and the listener closures.
		super(activity.getApplicationContext());
		init(activity);
	}

	VoiceSearchLayout(Activity activity, AttributeSet attrs) {
		super(activity.getApplicationContext(), attrs);
		init(activity);
	}

	VoiceSearchLayout(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity.getApplicationContext(), attrs, defStyle);
		init(activity);
	}

	private void init(final Activity activity) {
		// The fade duration comes from the platform's long animation time.
		int shortAnimationDuration = activity.getResources().getInteger(
			android.R.integer.config_longAnimTime);
		
		final int btnWidth = MyConfig.voice_search_button_width;
		final int btnHeight = MyConfig.voice_search_button_height;
		mFadeInAnimation.setDuration(shortAnimationDuration);
		
		mVoiceSearchButton = new ImageButton(activity.getApplicationContext());
		mVoiceSearchButton.setImageResource(android.R.drawable.ic_btn_speak_now);
		
		// Looks up the drawable by name in the activity's package; getIdentifier returns 0 when no
		// such resource exists, and a 0 id leaves the button with no background.
		int resource_id1 = getResources().getIdentifier("btn_default_small_normal_cyb","drawable", activity.getPackageName());
		mVoiceSearchButton.setBackgroundResource(resource_id1);	
		
		LayoutParams params = new LayoutParams(
				btnWidth,
				btnHeight,
				Gravity.BOTTOM | Gravity.RIGHT);
		params.rightMargin = 5;
		
		mVoiceSearchButton.setLayoutParams(params);
		mVoiceSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IVoiceGO iApp = (IVoiceGO)activity;
			}
		});
		
		mVoiceSearchButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{// change the voice button
					int resource_id1 = getResources().getIdentifier("btn_default_small_pressed_cyb","drawable", activity.getPackageName());
					mVoiceSearchButton.setBackgroundResource(resource_id1);

				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{// change the voice button
					int resource_id1 = getResources().getIdentifier("btn_default_small_normal_cyb","drawable", activity.getPackageName());
					mVoiceSearchButton.setBackgroundResource(resource_id1);

				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A move outside the button's bounds restores the normal background, so the
					// pressed look ends as soon as the finger leaves, before any ACTION_UP
					// arrives.
					if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
					{
						// change the voice button
						int resource_id1 = getResources().getIdentifier("btn_default_small_normal_cyb", "drawable", activity.getPackageName());
						mVoiceSearchButton.setBackgroundResource(resource_id1);
					}
				}
				
				// Returning false leaves the event unconsumed, so the button's own press and click
				// handling still run.
				return false;
			}
		});
		addView(mVoiceSearchButton);
		// The frame stays hidden until showVoiceSearchButton(true); GONE also removes it from
		// layout.
		setVisibility(View.GONE);

		// The frame takes its own sensible size from MyConfig, separate from the button size, and
		// uses the same bottom-right gravity.
		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
				MyConfig.voice_search_sensible_width,
				MyConfig.voice_search_sensible_height,
				Gravity.BOTTOM | Gravity.RIGHT);
		setLayoutParams(lp);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that land in the frame outside the button are forwarded to it, so both
				// reach the same click listener.
				mVoiceSearchButton.performClick();
				mVoiceSearchButton.requestFocus();
			}
		});
		
		// Mirrors the button's touch listener, so presses on the frame give the button the same
		// pressed look.
		setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// change the voice button
					int resource_id1 = getResources().getIdentifier("btn_default_small_pressed_cyb","drawable", activity.getPackageName());
					mVoiceSearchButton.setBackgroundResource(resource_id1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// change the voice button
					int resource_id1 = getResources().getIdentifier("btn_default_small_normal_cyb","drawable", activity.getPackageName());
					mVoiceSearchButton.setBackgroundResource(resource_id1);
					
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
					if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
					{
						int resource_id1 = getResources().getIdentifier("btn_default_small_normal_cyb","drawable", activity.getPackageName());
						mVoiceSearchButton.setBackgroundResource(resource_id1);
					}
				}
				
				return false;
			}
		});
	}

	void showVoiceSearchButton(boolean b) {
		if (b) {
			// isShown also checks ancestors and attachment, so while a parent is hidden this
			// branch sets VISIBLE and plays the fade again.
			if (!isShown()) {
				setVisibility(View.VISIBLE);
				startAnimation(mFadeInAnimation);
			}
		} else {
			// The frame is hidden only if it is currently on screen.
			if (isShown()) {
				setVisibility(View.GONE);
			}
		}
	}
}
