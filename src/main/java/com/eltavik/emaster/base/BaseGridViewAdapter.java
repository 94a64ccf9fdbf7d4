/*
 * Contract for grid adapters that move an item between positions and hide one position.
 */
package com.eltavik.emaster.base;

public interface BaseGridViewAdapter {
	public void reorderItems(int originalPosition, int newPosition);
	public void setHideItem(int hidePosition);
}
