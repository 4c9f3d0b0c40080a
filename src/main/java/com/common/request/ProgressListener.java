/*
 * Receives progress percentages; RequestTask publishes 100 once a response is parsed.
 */
package com.common.request;

public abstract interface ProgressListener {
	public abstract void onProgress(int p);
}
