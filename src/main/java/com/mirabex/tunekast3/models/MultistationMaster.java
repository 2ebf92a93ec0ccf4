/*
 * Keeps the stations in one list, set by Gson or the setter, read whole or by position.
 */
package com.mirabex.tunekast3.models;

import java.util.ArrayList;

/**
 * The stations of a multistation list (Gson POJO).
 */
public class MultistationMaster {

	private ArrayList<MultistationItem> currentMasterItems;

	/**
	 * Out-of-range positions throw IndexOutOfBoundsException; an unset list throws
	 * NullPointerException.
	 */
	public MultistationItem getMultistationItem(int position) {
		return currentMasterItems.get(position);
	}

	public ArrayList<MultistationItem> getCurrentMasterItems() {
		return currentMasterItems;
	}

	public void setCurrentMasterItems(ArrayList<MultistationItem> currentMasterItems) {
		this.currentMasterItems = currentMasterItems;
	}
}
