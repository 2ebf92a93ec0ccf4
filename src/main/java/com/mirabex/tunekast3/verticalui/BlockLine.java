package com.mirabex.tunekast3.verticalui;

/**
 * A line of the vertical list and the kind of content it shows (a BlockTypes value).
 */
public class BlockLine {

	private final int viewContentType;

	public BlockLine(int viewContentType) {
		this.viewContentType = viewContentType;
	}

	public int getViewContentType() {
		return viewContentType;
	}
}
