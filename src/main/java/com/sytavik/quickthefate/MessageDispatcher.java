/*
 * Single callback taking an integer push type and subtype.
 */
package com.sytavik.quickthefate;

public interface MessageDispatcher {
	public void dispatch(int pushType, int subType);

}
