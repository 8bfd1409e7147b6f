/*
 * Shows up to three highway exit signs stacked vertically, each row giving an exit name and its
 * distance, and slides the panel in or out as signs appear and vanish. The three row layouts are
 * inflated at construction but added only on the first onSizeChanged. Day or night style requests
 * that arrive before then are queued in pending and replayed at that point. onGuidePostUpdate
 * drives both content and visibility, and status tracks the slide so that a hide only starts from
 * a fully shown panel.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.meltadex.mek.GUIDEPOST;

import java.text.DecimalFormat;
import java.util.Arrays;

public class GDHighwayGuide extends LinearLayout
{
	private Context context;
	/**
	 * True until the rows are added in onSizeChanged; while true, style changes are queued instead
	 * of applied.
	 */
	private boolean first;
	private final int MAX_GUIDE_NUM = 3;
	/**
	 * Holds style requests made before layout, 58 for day and 98 for night. index counts the
	 * stored entries, and any request past MAX_GUIDE_NUM is dropped.
	 */
	private int[] pending = new int[MAX_GUIDE_NUM]; 
	private int index = 0;
	
	private final int textColorDay = 0xFF181818;
	private final int textColorNight = 0xFFF8F8F8;
	private LinearLayout[] view = new LinearLayout[MAX_GUIDE_NUM];
	
	/**
	 * Set by an update with no signs so that the next non-empty update slides the panel back in.
	 * It starts false, so the very first update with signs never calls show.
	 */
	private boolean firstUpdate = false;
	
	public GDHighwayGuide(Context context)
	{
		this(context, null);
	}
	
	public GDHighwayGuide(Context context, AttributeSet attribute) 
	{
		super(context, attribute);
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		
		first = true;
		status = SHOW;
		
		setOrientation(VERTICAL);
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		
		for(int i = 0; i < MAX_GUIDE_NUM; i ++)
		{
			view[i] = (LinearLayout) inflater.inflate(R.layout.highway_guide_item, null);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (first)
		{
			first = false;
			
			for(int i = 0; i < MAX_GUIDE_NUM; i ++)
			{
				// Each row gets the full width and a third of the height; for example, h = 300
				// gives rows 100 high.
				addView(view[i], w, h/MAX_GUIDE_NUM);
			}
			
			performPendingAction();
		}
	}
	
	public void onGuidePostUpdate(GUIDEPOST[] newGuidePost, int validNum) 
	{
		// validNum alone decides hiding, and this branch never reads the array.
		if (validNum == 0)
		{
			firstUpdate = true;
			if (!isHide())
			{
				hide();
			}
			
		}
		else
		{
			if (firstUpdate)
			{
				firstUpdate = false;
				show();
			}
			updateContent(newGuidePost == null ? null : Arrays.copyOf(newGuidePost,
					Math.min(validNum, Math.min(newGuidePost.length, MAX_GUIDE_NUM))));
		}
	}
	
	
	// replays style changes requested before the items were laid out
	private void performPendingAction()
	{
		// Entries are replayed in arrival order, so the last queued style wins.
		for (int i = 0; i < index; i ++)
		{
			switch (pending[i]) 
			{
			case 58: // day style
				setDayStyle();
				break;

			case 98: // night style
				setNightStyle();
				break;
			default:
				break;
			}
		}
	}
	private void setDayStyle()
	{
		
		if (first)
		{
			if (pending.length > index)
			{
				pending[index] = 58;
				index ++;
			}
		}
		else
		{
			for(int i = 0; i < MAX_GUIDE_NUM; i ++)
			{
				LinearLayout parent = (LinearLayout) view[i].findViewById(R.id.guide_background);
				parent.setBackgroundResource(R.drawable.guide_day);
				
				GDScrollText name = (GDScrollText) view[i].findViewById(R.id.exitname);
				name.setTextColor(textColorDay);
				
				TextView distance = (TextView) view[i].findViewById(R.id.exitdistance);
				distance.setTextColor(textColorDay);
			}
		}
	}
	
	private void setNightStyle()
	{
		
		if (first)
		{
			if (pending.length > index)
			{
				pending[index] = 98;
				index ++;
			}
		}
		else
		{
			for(int i = 0; i < MAX_GUIDE_NUM; i ++)
			{
				LinearLayout parent = (LinearLayout) view[i].findViewById(R.id.guide_background);
				parent.setBackgroundResource(R.drawable.guide_night);
				
				GDScrollText name = (GDScrollText) view[i].findViewById(R.id.exitname);
				name.setTextColor(textColorNight);
				
				TextView distance = (TextView) view[i].findViewById(R.id.exitdistance);
				distance.setTextColor(textColorNight);
			}
		}
	}
	
	private void updateContent(GUIDEPOST[] newGuidePost) 
	{
		if (newGuidePost != null)
		{
			for (int i = 0; i < MAX_GUIDE_NUM; i ++)
			{
				if (view[i] != null)
				{
					view[i].setVisibility(View.VISIBLE);
				}
			}
			
			for (int i = 0; i < newGuidePost.length; i ++)
			{
				if (view[i] != null)
				{
					GDScrollText name = (GDScrollText) view[i].findViewById(R.id.exitname);
					name.setTextSize(getResources().getDimension(R.dimen.highway_guide_item_exitname_textsize));
					name.setText(Tool.getString(newGuidePost[i].szName));
					TextView distance = (TextView) view[i].findViewById(R.id.exitdistance);
					String dist = null;
					String unit = null;
					// Distances of 1000 or more are shown in kilometres with one decimal, so 1500
					// becomes "1.5km" and 1000 becomes "1.0km". Smaller values stay whole metres,
					// such as "800m".
					if (newGuidePost[i].lDistance >= 1000)
					{
						DecimalFormat df = new DecimalFormat("####.0");
						dist = df.format((float)newGuidePost[i].lDistance / 1000);
						unit = "km";
					}
					else
					{
						dist = Integer.toString(newGuidePost[i].lDistance);
						unit = "m";
					}
					distance.setText(dist + unit);
				}
			}
			
			// Rows past the last sign become invisible but keep their space; for example, two
			// signs leave the third row hidden.
			for (int i = newGuidePost.length; i < MAX_GUIDE_NUM; i ++)
			{
				if (view[i] != null)
				{
					view[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private final int SHOW = 0;
	private final int SHOWING = 1;
	private final int HIDE = 2;
	private final int HIDING = 3;
	private int status ;
	
	@Override
	
	public void setVisibility(int visibility) {
		// Any value other than VISIBLE, including GONE, records HIDE. A call made during an
		// animation also overwrites SHOWING or HIDING.
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE)
		{
			status = SHOW;
		}
		else
		{
			status = HIDE;
		}
	}
	
	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	public boolean isHide()
	{
		if (status == HIDE)
		{
			return true;
		}
		return false;
	}
	
	public void show()
	{
		int viewWidth = getWidth();
		status = SHOWING;
		animationMove(-viewWidth, 0, 0, 0);
	}
	
	public void hide()
	{
		// Only a fully shown panel starts hiding, so repeated hide calls during a slide are
		// ignored.
		if (status == SHOW)
		{
			int viewWidth = getWidth();
			status = HIDING;
			animationMove(0, 0, -viewWidth, 0);
		}
	}
	
	private void animationMove(float fromX, float fromY, float toX, float toY)
	{
		Animation translate = new TranslateAnimation(fromX, toX, fromY, toY);
		translate.setDuration(918);
		// With fill-after off, the view returns to its layout position when the animation ends,
		// and the end listener sets the final visibility.
		translate.setFillAfter(false);
		
		translate.setInterpolator(new BounceInterpolator());
		translate.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if (status == HIDING)
				{
					status = HIDE;
					setVisibility(View.INVISIBLE);
				}
				else if (status == SHOWING)
				{
					status = SHOW;
					setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			@Override
			public void onAnimationStart(Animation animation) 
			{
				if (status == SHOWING)
				{
					// Through the setVisibility override, this call also sets status to SHOW as
					// the slide-in begins.
					setVisibility(View.VISIBLE);
				}
			}
		});
		
		Animation alpha;
		
		if (status == HIDING)
			alpha = new AlphaAnimation(1, 0);
		else
			alpha =	new AlphaAnimation(0, 1);
		alpha.setDuration(918);
		
		
		// Passing false lets each animation keep its own interpolator, so only the slide bounces
		// while the fade uses its default timing; both last 918 ms.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		startAnimation(set);
	}
	
	public void onChanged(boolean isDay)
	{
		if (isDay)
		{
			// Before the first layout, this and setNightStyle only queue the request.
			setDayStyle();
		}
		else
		{
			setNightStyle();
		}
	}
}
