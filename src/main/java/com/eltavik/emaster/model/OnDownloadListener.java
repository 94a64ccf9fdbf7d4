/*
 * Callback interface reporting a download state as a single int.
 */
package com.eltavik.emaster.model;

public interface OnDownloadListener{
	public void onDownloadListener(int state);
}
