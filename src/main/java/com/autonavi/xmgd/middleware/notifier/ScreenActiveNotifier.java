/*
 * Wraps an activity's original Window.Callback to detect user activity and idleness. Almost every
 * callback is passed straight to that original callback, but touch-down and focus gain call
 * onUserActive, and an 8888 ms timer marks the user idle through onUserIdle. Listeners receive the
 * Integer 0 when the user goes idle and 1 when activity resumes after idling, each only on a state
 * change. create must run before any callback arrives, because it captures the wrapped callback
 * and the activity.
 */
package com.autonavi.xmgd.middleware.notifier;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.autonavi.xmgd.middleware.utility.Timer;

public final class ScreenActiveNotifier extends Notifier implements Window.Callback {

    // *****************************************
    // 生命周期范围内的static成员
    // *****************************************
    private static ScreenActiveNotifier instance = null;

    public synchronized static ScreenActiveNotifier getNotifier() {
        if (instance == null) {
            instance = new ScreenActiveNotifier();
        }
        return instance;
    }

    // *****************************************
    // 生命周期范围内的数据成员
    // *****************************************
    private Window.Callback wrappedCallback;
    private Activity activity;
    private boolean inactive;
    private Timer mTimer;

    // *****************************************
    // 生命周期范围内的public method
    // *****************************************
    public ScreenActiveNotifier create(Activity activity) {
        // Captures the window's current callback as the target for forwarding; until create runs,
        // wrappedCallback is null and the forwarding methods would throw NullPointerException.
        this.activity = activity;
        this.wrappedCallback = this.activity.getWindow().getCallback();
        mTimer.start(timeoutMs);
        resumeCount++;

        return this;
    }

    @Override
    public void destroy() {
        super.destroy();
        
        mTimer.stop();

        instance = null;
    }

    /**
     * Only the idle-to-active transition restarts the timer; touches while already active do not
     * push the idle timeout back.
     */
    private void onUserActive() {
        if (inactive) {
            inactive = false;
            trigger(1);
            // The timer is stopped before it is restarted so the full 8888 ms count starts again
            // from this moment.
            mTimer.stop();
            mTimer.start(timeoutMs);
            resumeCount++;
        }
    }

    // *****************************************
    // 生命周期范围内的其他public method and helper method
    // *****************************************
    final void onUserIdle() {
        // Broadcasts 0 only once per idle period; repeated idle ticks do nothing until
        // onUserActive clears the flag.
        if (inactive == false) {
            inactive = true;
            trigger(0);
        }
    }

    public ScreenActiveNotifier() {
        super();

        // The timer's period is timeoutMs, and the timer holds a listener that refers back to this
        // notifier.
        mTimer = new Timer(timeoutMs, new ScreenActiveTimerListener(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return wrappedCallback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return wrappedCallback.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * touchEventCount counts every dispatched touch event, and resumeCount counts each timer start
     * in create and onUserActive.
     */
    int touchEventCount;
    int resumeCount;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts as user activity, so a single gesture marks the user active once
        // rather than for every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onUserActive();
        }

        // An IllegalArgumentException from the wrapped dispatch is swallowed and the event is
        // reported as not handled.
        try {
            touchEventCount++;
            return wrappedCallback.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return wrappedCallback.dispatchTrackballEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        wrappedCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        wrappedCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return wrappedCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return wrappedCallback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Menu selections go directly to the activity's context or options handlers instead of the
        // wrapped callback; any other feature id returns false.
        switch (featureId) {
            case Window.FEATURE_CONTEXT_MENU:
                return activity.onContextItemSelected(item);
            case Window.FEATURE_OPTIONS_PANEL:
                return activity.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return wrappedCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        wrappedCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return wrappedCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return wrappedCallback.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return wrappedCallback.onSearchRequested(searchEvent);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        wrappedCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus counts as user activity before the event is passed on; losing focus is
        // only forwarded.
        if (hasFocus) {
            onUserActive();
        }
        wrappedCallback.onWindowFocusChanged(hasFocus);

    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Returns true without forwarding to the wrapped callback.
        return true;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {

        return wrappedCallback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        wrappedCallback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        wrappedCallback.onActionModeStarted(mode);
    }

    @Override
    public ActionMode onWindowStartingActionMode(
            ActionMode.Callback callback) {
        return wrappedCallback.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return wrappedCallback.onWindowStartingActionMode(callback, type);
    }

    /**
     * Being final with a constant value, this is a compile-time constant, so the constructor
     * already sees 8888 even though the field is declared after it.
     */
    private final int timeoutMs = 8888;

}
