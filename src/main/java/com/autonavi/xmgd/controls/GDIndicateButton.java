/*
 * Shows a horizontal pair of focusable image buttons, prior then next, and forwards their clicks
 * to one registered IIBClickListener. The backgrounds come from day and night drawable pairs
 * chosen by onChanged, so that method must run before the buttons show any image. show and hide
 * switch clickability and visibility at once. animationMove slides and fades the whole view, and
 * it settles the status field and the visibility only when its animation ends.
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

public class GDIndicateButton extends LinearLayout {
    public interface IIBClickListener {
        void onPriorClick();

        void onNextClick();
    }

    /**
     * Drawable resource ids filled in by init; onChanged applies either the day pair or the night
     * pair.
     */
    int next_day;
    int next_night;
    int prior_day;
    int prior_night;

    private ImageView next;
    private ImageView prior;
    /**
     * Only one listener is held: setting a new one replaces the old, and with null the clicks do
     * nothing.
     */
    private IIBClickListener who;
    
    /**
     * SHOW and HIDE are settled states, while SHOWING and HIDING mark a running animation whose
     * end callback moves status to the matching settled state.
     */
    private final int SHOW = 0;
    private final int SHOWING = 1;
    private final int HIDE = 2;
    private final int HIDING = 3;
    private int status ;

    public GDIndicateButton(Context context) {
        this(context, null);
    }

    public GDIndicateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Children are added prior first, so in the horizontal layout prior sits left of next. Status
     * starts at SHOW to match a freshly visible view.
     */
    private void init(Context context){
        setOrientation(HORIZONTAL);
        
        prior = new ImageView(context);
        prior.setFocusable(true);
        
        next = new ImageView(context);
        next.setFocusable(true);

        prior_day = R.drawable.indicate_prior_day;
        prior_night = R.drawable.indicate_prior_night;
        next_day = R.drawable.indicate_next_day;
        next_night = R.drawable.indicate_next_night;
        
        addView(prior);
        addView(next);
        
        prior.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                doPrior();
            }
        });
        next.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                doNext();
            }
        });
        
        status = SHOW;
    }

    /**
     * Resets both children to wrap their content whenever this view's size changes, so each image
     * takes the size of its background drawable.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        prior.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        next.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setPriorEnable(boolean b) {
        prior.setEnabled(b);
    }

    public void setNextEnable(boolean b) {
        next.setEnabled(b);
    }

    public boolean getPriorEnable() {
        return prior.isEnabled();
    }

    public boolean getNextEnable() {
        return next.isEnabled();
    }

    public void setIIBClickListener(IIBClickListener i) {
        who = i;
    }
    
    /**
     * True only once status is HIDE, which hide and the end callback in animationMove set; show
     * sets it back to SHOW.
     */
    public boolean isHide(){
        return this.status == HIDE; 
    }
    
    /**
     * Makes both buttons clickable and the whole view visible at once, with no animation.
     */
    public void show(){
        prior.setClickable(true);
        next.setClickable(true);
        setVisibility(VISIBLE);
        status = SHOW;
    }
    
    public void hide(){
        prior.setClickable(false);
        next.setClickable(false);
        setVisibility(GONE);
        status = HIDE;
    }
    
    /**
     * Plays a bounce translation and a fade together, 918 ms each. The fade goes from opaque to
     * transparent only while status is HIDING and from transparent to opaque otherwise. Offsets
     * are pixels relative to the view's current position, and the translation is not kept after it
     * ends.
     */
    private void animationMove(float fromX,float fromY,float toX,float toY){
        TranslateAnimation move = new TranslateAnimation(fromX, toX, fromY, toY);
        move.setDuration(918);
        move.setFillAfter(false);
        move.setInterpolator(new BounceInterpolator());
        
        move.setAnimationListener(new Animation.AnimationListener(){

            // Visibility and clickability change only here, after the motion, so a hiding view
            // stays visible and tappable until the animation finishes.
            public void onAnimationEnd(Animation animation) {
                if(status == HIDING){
                    status = HIDE;
                    prior.setClickable(false);
                    next.setClickable(false);
                    setVisibility(GDIndicateButton.GONE);
                }else if(status == SHOWING){
                    status = SHOW;
                    prior.setClickable(true);
                    next.setClickable(true);
                    setVisibility(GDIndicateButton.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When showing, the view is made visible at the start, otherwise the whole animation
            // would play on a hidden view and nothing would be seen.
            public void onAnimationStart(Animation animation) {
                if(status == SHOWING){
                    setVisibility(GDIndicateButton.VISIBLE);
                }
            }
            
        });
        
        AlphaAnimation alpha;
        if(status == HIDING){
            alpha = new AlphaAnimation(1, 0);
        }else{
            alpha = new AlphaAnimation(0, 1);
        }
        alpha.setDuration(918);
        
        // With false, each child keeps its own interpolator, so the bounce applies only to the
        // move and the fade uses its default.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(move);
        set.addAnimation(alpha);
        startAnimation(set);
    }

    private void doPrior() {
        if (who != null) {
            who.onPriorClick();
        }
    }

    private void doNext() {
        if (who != null) {
            who.onNextClick();
        }
    }
    
    /**
     * Swaps both backgrounds between the day and night drawables; init sets no image, so this must
     * be called once after construction.
     */
    public void onChanged(boolean daymode) {
        if (daymode) {
            prior.setBackgroundResource(prior_day);
            next.setBackgroundResource(next_day);
        } else {
            prior.setBackgroundResource(prior_night);
            next.setBackgroundResource(next_night);
        }
    }
}
