/*
 * Empty implementation of MyFileInterface. All five callbacks (rename, remove, delete, download
 * and share) take a Boolean flag and a result string and do nothing with them.
 */
package com.eltavik.emaster.MyInterface;

public class FileInterfaceCallBack implements MyFileInterface{

	@Override
	public void reNameCallBack(Boolean Flag, String result) {
		
	}

	@Override
	public void removeCallBack(Boolean Flag, String result) {
		
	}

	@Override
	public void delCallBack(Boolean Flag, String result) {
		
	}

	@Override
	public void downloadCallBack(Boolean Flag, String result) {
		
	}

	@Override
	public void shareCallBack(Boolean Flag, String result) {
		
	}

}
