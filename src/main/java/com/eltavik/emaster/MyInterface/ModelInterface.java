/*
 * Declares one callback, reModel, passing a Boolean flag, an untyped model object and a result
 * string.
 */
package com.eltavik.emaster.MyInterface;

public interface ModelInterface {
	public void reModel(Boolean Flag,Object model,String result);
}
