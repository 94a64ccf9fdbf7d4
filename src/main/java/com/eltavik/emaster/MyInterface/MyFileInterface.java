/*
 * Declares five callbacks, for rename, remove, delete, download and share, each reporting a
 * Boolean flag and a result string.
 */
package com.eltavik.emaster.MyInterface;

public interface MyFileInterface {
		public void reNameCallBack(Boolean Flag,String result);
		public void removeCallBack(Boolean Flag,String result);
		public void delCallBack(Boolean Flag,String result);
		public void downloadCallBack(Boolean Flag,String result);
		public void shareCallBack(Boolean Flag,String result);
}
