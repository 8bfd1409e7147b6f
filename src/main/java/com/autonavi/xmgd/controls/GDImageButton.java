/*
 * An ImageButton that swaps its background among three looks, command (normal), selected (pressed
 * or focused) and disabled, in response to focus changes, touches and setEnabled. Each look can
 * come from a resource id or a bitmap. A nonzero id wins over the bitmap of the same role, and a
 * look with neither leaves the background unchanged. Both background setters swallow
 * OutOfMemoryError, so a failed load keeps the previous background. Images are supplied through
 * setResource or the private four-argument constructor.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class GDImageButton extends ImageButton {

	private static final String TAG = "GDImageButton";
	private static final int ACTION_DOWN = 0;
	private static final int ACTION_UP = 1;
	
	/**
	 * A resource id per look, where 0 means unset and the matching bitmap is used instead.
	 */
	private int selected_image;
	private int command_image;
	private int disable_image;
	
	private Bitmap disable_bitmap = null;
	private Bitmap command_bitmap = null;
	private Bitmap selected_bitmap = null;
	
	
	/**
	 * Chains to the two-argument constructor, which chains to the three-argument one. Each of them
	 * registers the same focus listener, and because a view keeps only one such listener, the last
	 * one set replaces the others.
	 */
	public GDImageButton(Context context) {
		this(context, null);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, "hasFocus=" + hasFocus);
				if (hasFocus)
				{
					if (selected_image != 0)
					{
						setBackgroundResource(selected_image);
					}
					else if (selected_bitmap != null)
					{
						setBackgroundDrawable(new BitmapDrawable(selected_bitmap));
					}
				}
				else 
				{
					if (!isEnabled())
					{
						if (disable_image != 0)
						{
							setBackgroundResource(disable_image);
						}
						else if (disable_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(disable_bitmap));
						}
					}
					else
					{
						if (command_image != 0)
						{
							setBackgroundResource(command_image);
						}
						else if (command_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(command_bitmap));
						}
					}
				}
				
				
			}
		});
	}
	
	public GDImageButton(Context context, AttributeSet attribute, int style) {
		super(context, attribute, style);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, "hasFocus=" + hasFocus);
				if (hasFocus)
				{
					if (selected_image != 0)
					{
						setBackgroundResource(selected_image);
					}
					else if (selected_bitmap != null)
					{
						setBackgroundDrawable(new BitmapDrawable(selected_bitmap));
					}
				}
				else 
				{
					if (!isEnabled())
					{
						if (disable_image != 0)
						{
							setBackgroundResource(disable_image);
						}
						else if (disable_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(disable_bitmap));
						}
					}
					else
					{
						if (command_image != 0)
						{
							setBackgroundResource(command_image);
						}
						else if (command_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(command_bitmap));
						}
					}
				}
			}
		});
	}
	
	public GDImageButton(Context context, AttributeSet attribute) {
		this(context, attribute, 0);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, "hasFocus=" + hasFocus);
				if (hasFocus)
				{
					if (selected_image != 0)
					{
						setBackgroundResource(selected_image);
					}
					else if (selected_bitmap != null)
					{
						setBackgroundDrawable(new BitmapDrawable(selected_bitmap));
					}
				}
				else 
				{
					if (!isEnabled())
					{
						if (disable_image != 0)
						{
							setBackgroundResource(disable_image);
						}
						else if (disable_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(disable_bitmap));
						}
					}
					else
					{
						if (command_image != 0)
						{
							setBackgroundResource(command_image);
						}
						else if (command_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(command_bitmap));
						}
					}
				}
			}
		});
	}
	
	// backgrounds that cannot be loaded for lack of memory are skipped
	@Override
	public void setBackgroundResource(int resid) {
		try
		{
			super.setBackgroundResource(resid);
		}
		catch (OutOfMemoryError e)
		{
			
		}
	}
	
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		try
		{
			super.setBackgroundDrawable(d);
		}
		catch (OutOfMemoryError e)
		{
			
		}
	}
	
	
	private GDImageButton(Context context, int command_image, int selected_image, int disable_image)
	{
		// this(context) runs the whole constructor chain first, so the listener set at the end of
		// this constructor replaces the one registered there.
		this(context);
		this.command_image = command_image;
		this.selected_image = selected_image;
		this.disable_image = disable_image;
		setBackgroundResource(this.command_image);
		Log.i(TAG, "GDImageButton");
		// Being focusable in touch mode lets a tap give focus, and the focus listener then shows
		// the selected look.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG, "hasFocus=" + hasFocus);
				if (hasFocus)
				{
					// The GDImageButton.this qualifier makes the listener read the fields rather
					// than the same-named constructor parameters, so later setResource calls take
					// effect.
					if (GDImageButton.this.selected_image != 0)
					{
						setBackgroundResource(GDImageButton.this.selected_image);
					}
					else if (selected_bitmap != null)
					{
						setBackgroundDrawable(new BitmapDrawable(selected_bitmap));
					}
				}
				else 
				{
					if (!isEnabled())
					{
						if (GDImageButton.this.disable_image != 0)
						{
							setBackgroundResource(GDImageButton.this.disable_image);
						}
						else if (disable_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(disable_bitmap));
						}
					}
					else
					{
						if (GDImageButton.this.command_image != 0)
						{
							setBackgroundResource(GDImageButton.this.command_image);
						}
						else if (command_bitmap != null)
						{
							setBackgroundDrawable(new BitmapDrawable(command_bitmap));
						}
					}
				}
			}
		});
	}
	
	public void setResource(int command_image, int selected_image, int disable_image)
	{		
		this.command_image = command_image;
		this.selected_image = selected_image;
		this.disable_image = disable_image;		
	
		// Chooses the look by focus alone, without checking the enabled state.
		if (hasFocus())
		{
			setBackgroundResource(this.selected_image);
		}
		else
		{
			setBackgroundResource(this.command_image);
		}
	}
	
	public void setResource(Bitmap command_bitmap, Bitmap selected_bitmap, Bitmap disable_bitmap)
	{		
		this.command_bitmap = command_bitmap;
		this.selected_bitmap = selected_bitmap;
		this.disable_bitmap = disable_bitmap;
	
		// Each call wraps the bitmap in a new BitmapDrawable. Resource ids set earlier are not
		// cleared, so later focus, touch and enable changes still prefer any nonzero id.
		if (hasFocus())
		{
			setBackgroundDrawable(new BitmapDrawable(this.selected_bitmap));
		}
		else
		{
			setBackgroundDrawable(new BitmapDrawable(this.command_bitmap));
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Enabling always restores the command look, even when the button has focus.
		if (!enabled)
		{
			if (disable_image != 0)
			{
				setBackgroundResource(disable_image);
			}
			else if (disable_bitmap != null)
			{
				setBackgroundDrawable(new BitmapDrawable(disable_bitmap));
			}
		}
		else
		{
			if (command_image != 0)
			{
				setBackgroundResource(command_image);
			}
			else if (command_bitmap != null)
			{
				setBackgroundDrawable(new BitmapDrawable(command_bitmap));
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button shows its disabled look on every event. Events other than down and up,
		// such as move or cancel, leave the background as it is.
		if (!isEnabled())
		{
			if (disable_image != 0)
			{
				setBackgroundResource(disable_image);
			}
			else if (disable_bitmap != null)
			{
				setBackgroundDrawable(new BitmapDrawable(disable_bitmap));
			}
		}
		else
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (selected_image != 0)
				{
					setBackgroundResource(selected_image);
				}
				else if (selected_bitmap != null)
				{
					setBackgroundDrawable(new BitmapDrawable(selected_bitmap));
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (command_image != 0)
				{
					setBackgroundResource(command_image);
				}
				else if (command_bitmap != null)
				{
					setBackgroundDrawable(new BitmapDrawable(command_bitmap));
				}
			}			
		}
		// The default handling still runs afterwards and its result is returned, so click
		// behaviour is kept.
		return super.onTouchEvent(event);
	}

}
