/*
 * ArrayList of Object kept as a framework list base; add only delegates to ArrayList.
 */
package com.eltavik.emaster.base;

import java.util.ArrayList;

/**
 * Framework base list class
 * <p>
 */
public class BaseList extends ArrayList<Object> {
	public void containsById(){
		
	};
	private static final long serialVersionUID = 8676113002670741521L;

	@Override
	public boolean add(Object object) {
		return super.add(object);
	}

}
