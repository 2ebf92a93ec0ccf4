package com.mirabex.tunekast3.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu's items (Gson POJO).
 */
public class NavigationControl {

	private ArrayList<MenuItem> menuItems;

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * The items whose name is not "ad".
	 */
	public List<MenuItem> getMenuItemsWithoutAd() {
		List<MenuItem> result = new ArrayList<MenuItem>();
		for (MenuItem item : menuItems) {
			if (!"ad".equals(item.getName())) {
				result.add(item);
			}
		}
		return result;
	}
}
