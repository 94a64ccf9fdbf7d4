/*
 * Declares one callback, reSum, that delivers a single integer count.
 */
package com.eltavik.emaster.MyInterface;

public interface MessageNoReadInterface {
	public void  reSum(int num);
}
