/*
 * Declares one callback for an upload that returns an id and one for an upload error message.
 */
package com.eltavik.emaster.MyInterface;

public interface UploadFileCallBack {

	public void uploaded(String id);
	public void uploadError(String result);
}
