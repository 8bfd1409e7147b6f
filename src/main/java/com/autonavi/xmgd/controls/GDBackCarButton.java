/*
 * Image button with two modes, back-to-car-position and back, each with a day and a night
 * background. setState and onChanged both go through setButtonResouce, so the background always
 * matches the current mode and day flag. A separate show/hide status (SHOW, SHOWING, HIDE, HIDING)
 * drives a 918 ms slide with bounce plus fade. The overridden setVisibility keeps that status in
 * step when visibility is set directly. The state listener is notified after every setState.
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

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

public class GDBackCarButton extends GDImageButton {

    /** 回车位状态 */
    public static final int STATE_BACKCAR = 0;
    /** 返回状态 */
    public static final int STATE_BACK = 1;

    private int state = STATE_BACKCAR;

    private IBCBClickListener click;
    private IBCBStateChangedListener listener;

    /** 日夜模式 false : 夜间模式 */
    private boolean isDay;

    public GDBackCarButton(Context context) {
        this(context, null);
    }

    public GDBackCarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GDBackCarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(int state) {
        // The background is switched before the field changes, and the listener fires on every
        // call, even when the state is unchanged.
        setButtonResouce(state, isDay);
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(this, this.state);
        }
    }

    /**
     * 获取当前状态
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 设置按钮资源
     * @param state
     * @param isDay
     */
    private void setButtonResouce(int state, boolean isDay) {
        // Any value other than STATE_BACKCAR gets the back backgrounds.
        if (state == STATE_BACKCAR) {
            if (isDay) {
                this.setBackgroundResource(R.drawable.button_back_car_day);
            } else {
                this.setBackgroundResource(R.drawable.button_back_car_night);
            }
        } else {
            if (isDay) {
                this.setBackgroundResource(R.drawable.button_map_back_day);
            } else {
                this.setBackgroundResource(R.drawable.button_map_back_night);
            }
        }
    }

    /**
     * 设置点击监听事件
     * @param listener
     */
    public void setIBCBClickListener(IBCBClickListener listener) {
        click = listener;
    }

    public void setIBCBStateChangedListener(IBCBStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 日夜模式设置
     * @param isDay
     */
    public void onChanged(boolean isDay) {
        this.isDay = isDay;
        setButtonResouce(state, isDay);
    }

    /**
     * 点击事件监听
     */
    public static interface IBCBClickListener{
        /** 返回回车位 */
        public void onBackCarPos();
        /** 返回 */
        public void onBack();
    }

    /**
     * 状态改变监听
     *
     */
    public static interface IBCBStateChangedListener{
        public void onStateChanged(View view, int nowState);
    }

    private final int SHOW = 0;
    private final int SHOWING = 1;
    private final int HIDE = 2;
    private final int HIDING = 3;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both count as HIDE, and a direct call here overrides any SHOWING or
        // HIDING status.
        if (visibility == View.VISIBLE) {
            status = SHOW;
        } else {
            status = HIDE;
        }
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    /** 当前控件显示状态 */
    private int status = HIDE;

    /**
     * 获取是否隐藏
     * @return
     */
    public boolean isHide() {
        return status == HIDE;
    }

    /**
     * 显示
     */
    public void show() {
        // Ignored when already shown or showing; called during HIDING, it starts a new slide-in.
        if (status == HIDE || status == HIDING) {
            // For a width of 120 the view slides from x offset 120 back to 0, entering from the
            // right; before layout the width is 0 and only the fade is visible.
            int w = this.getWidth();
            status = SHOWING;
            animationMove(w, 0, 0, 0);
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (status == SHOW || status == SHOWING) {
            int w = this.getWidth();
            // Slides from offset 0 to the view's width, leaving to the right.
            status = HIDING;
            animationMove(0, 0, w, 0);
        }
    }

    /**
     * 动画 移动
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     */
    private void animationMove(float fromX, float fromY, 
            float toX, float toY) {
        Animation translateAnimation = new TranslateAnimation(fromX, toX, 
                fromY, toY);
        translateAnimation.setDuration(918);
        // With fill-after off, the view snaps back to its laid-out position when the animation
        // ends, so visibility set in onAnimationEnd decides what remains on screen.
        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // setVisibility(VISIBLE) here also sets status to SHOW, so for a show animation
                // onAnimationEnd finds SHOW and takes neither branch.
                if (status == SHOWING) {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (status == HIDING) {
                    status = HIDE;
                    // INVISIBLE keeps the button's layout space while hidden.
                    setVisibility(View.INVISIBLE);
                } else if (status == SHOWING) {
                    status = SHOW;
                    setVisibility(View.VISIBLE);
                }
            }
        });
        Animation alphaAnimation;
        // The fade direction follows the status the caller set just before: HIDING fades 1 to 0,
        // anything else fades 0 to 1.
        if (status == HIDING) {
            alphaAnimation = new AlphaAnimation(1, 0);
        } else {
            alphaAnimation = new AlphaAnimation(0, 1);
        }
        alphaAnimation.setDuration(918);
        // With false, each child keeps its own interpolator, so the bounce applies only to the
        // slide and the fade uses the default.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        startAnimation(animationSet);
    }
}
