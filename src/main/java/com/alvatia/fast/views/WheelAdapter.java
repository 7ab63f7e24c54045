/*
 * Supplies a wheel's items by index, their count and a maximum length.
 */
package com.alvatia.fast.views;

public interface WheelAdapter {
	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
