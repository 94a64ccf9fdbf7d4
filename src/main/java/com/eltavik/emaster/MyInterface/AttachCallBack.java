/*
 * Empty implementation of AttachInterface: downAttach, delAttach and addAttach all do nothing.
 */
package com.eltavik.emaster.MyInterface;

public class AttachCallBack implements AttachInterface{

	public void downAttach() {
	}

	public void delAttach(int pos) {
	}

	public void addAttach() {
	}

}
