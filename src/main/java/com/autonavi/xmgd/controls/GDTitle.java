/*
 * Title bar that inflates the title_bar layout into itself and hands out its title text, its left
 * button and its two sort buttons for callers to fill and wire. Only the right button gets
 * behaviour here: a click sends a full back-key press to the hosting Activity, so it acts like the
 * device back key.
 */
package com.autonavi.xmgd.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

/**
 * Title bar control.
 */
public class GDTitle extends FrameLayout {
	
	private TextView title;
	private Button left;
	private Button right;
	private Button sortname;
	private Button sortdis;

	public GDTitle(Context context) {
		this(context, null);
	}

	public GDTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * All constructors chain into this one, so init runs exactly once however the view is created.
	 */
	public GDTitle(final Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context){
		View layout = LayoutInflater.from(context).inflate(R.layout.title_bar,
				null);
		title = (TextView) layout.findViewById(R.id.title_text);
		
		left = (Button)layout.findViewById(R.id.title_left);
		right = (Button)layout.findViewById(R.id.title_right);
		// The captured context must be an Activity, or the cast throws ClassCastException on
		// click; both down and up events are sent so the activity sees a complete press.
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// simulate a back key press on the hosting activity
				KeyEvent downEvent=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                ((Activity) context).dispatchKeyEvent(downEvent);
                KeyEvent upEvent=new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                ((Activity) context).dispatchKeyEvent(upEvent);
			}
		});
		
		sortname = (Button) layout.findViewById(R.id.sortname);
		sortdis = (Button) layout.findViewById(R.id.sortdis);
		addView(layout);
	}
	
	public TextView getTitleView() {
		return title;
	}
	
	public Button getLeftView(){
		return left;
	}
	
	public void setText(String s) {
		title.setText(s);
	}
	
	public void setText(int resId) {
		title.setText(resId);
	}
	
	public Button getSortNameView(){
		return sortname;
	}
	
	public Button getSortDisView(){
		return sortdis;
	}
}
