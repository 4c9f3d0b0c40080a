/*
 * Holder for a single updated_at string, which nothing in this class assigns.
 */
package com.sytavik.quickthefate.model2;

/**
 * 用户(AppState.jkUser)
 */
public class JkUser {

	private String updated_at;

	public String getUpdated_at() {
		return updated_at;
	}
}
