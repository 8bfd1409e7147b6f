/*
 * Payload of the notifiers whose events carry a kind and an object: mType says what happened and
 * mObject carries the data that goes with it. Senders keep one instance and refill it per event.
 */
package com.autonavi.xmgd.middleware.notifier;

public final class NotifierParam {
	public int mType;
	public Object mObject;

	public NotifierParam() {
		super();
	}
}
