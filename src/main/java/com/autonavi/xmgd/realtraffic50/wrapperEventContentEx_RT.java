package com.autonavi.xmgd.realtraffic50;

/**
 * real traffic info wrapper class
 * <ol>
 * one piece traffic info consists of following aspect:
 * <li>{@link EventContentEx_RT#distance}
 * <li>{@link EventContentEx_RT#direction}
 * <li>{@link EventContentEx_RT#endEIflag}
 * <li>{@link EventContentEx_RT#eventBitLength}
 * <li>{@link EventContentEx_RT#eventID}
 * <li>{@link EventContentEx_RT#lasttime}
 * <li>{@link EventContentEx_RT#locationID}
 * <li>{@link EventContentEx_RT#startEIflag}
 * </ol>
 */
public final class wrapperEventContentEx_RT {
	/**
	 * entire traffic info object array
	 */
	public EventContentEx_RT[] eventContents;
}
