/*
 * Base class for the notifiers: it keeps a list of listeners and calls each one synchronously, in
 * the order they were added, with the notifier itself and a payload object.
 */
package com.autonavi.xmgd.middleware.notifier;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Notifier {

    private ArrayList listeners = new ArrayList();
    
    public interface IEventListener {
        void onEventOccured(Notifier notifier, Object param);
    }

    /**
     * 触发事件并携带参数
     * 
     * @param param
     */
    public final void trigger(Object param) {
        IEventListener l;
        // Listeners run on the caller's thread during iteration; a listener that adds or removes
        // listeners on this notifier inside its callback makes the ArrayList iterator throw
        // ConcurrentModificationException.
        final Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            l = (IEventListener) iter.next();
            l.onEventOccured(this, param);
        }
    }

    /**
     * 生命周期最后调用
     */
    protected void destroy() {
        removeAllListeners();
    }

    public final void addListener(IEventListener l) {
        if (l != null) {
            if (l instanceof IEventListener) {
                // Duplicates are checked by identity, so adding the same listener twice keeps a
                // single entry and it is notified once.
                if (hasListener(l) == false) {
                    listeners.add(l);
                }
            }
        }
    }

    private void removeAllListeners() {
        listeners.clear();
    }

    public final void removeListener(IEventListener l) {
        if (l != null) {
            // Removing a listener that is not in the list does nothing.
            listeners.remove(l);
        }
    }
    
    private boolean hasListener(IEventListener l) {
        IEventListener myListener;
        final Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            myListener = (IEventListener) iter.next();
            if (myListener == l) {
                return true;
            }
        }

        return false;
    }
}
