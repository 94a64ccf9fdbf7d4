/*
 * Declares one callback, reData, passing a Boolean flag, one MyPosition and a list of MyPosition.
 */
package com.eltavik.emaster.MyInterface;

import com.eltavik.emaster.model.MyPosition;

import java.util.List;

public interface MyCoordinateInterface {
	public void reData(Boolean flag, MyPosition myposition,List<MyPosition> newData);
}
