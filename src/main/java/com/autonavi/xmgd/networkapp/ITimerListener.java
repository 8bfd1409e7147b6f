/*
 * Callback of GDTimer. It is the middleware timer's callback (Timer.ITimerListener, one method
 * onTimer) under the name the screens import, so either timer takes the same listener.
 */
package com.autonavi.xmgd.networkapp;

import com.autonavi.xmgd.middleware.utility.Timer;

public interface ITimerListener extends Timer.ITimerListener {
}
