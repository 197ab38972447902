/*
 * Holds one grid cell's clock drawable resource id and whether that cell is the stored lock style.
 */
package com.zenrador.clocknlock;

public class Item {

	private int image;
	private boolean selected;

	public Item(int image, boolean selected) {
		this.image = image;
		this.selected = selected;
	}

	public int getImage() {
		return image;
	}

	public boolean isSelected() {
		return selected;
	}
}
