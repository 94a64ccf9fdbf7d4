/*
 * Declares one callback, reSult, carrying a Boolean flag, a result string and an integer type.
 */
package com.eltavik.emaster.MyInterface;

public interface Crm_Attention_Interface {
	public void reSult(Boolean flag,String result,int type);
}
