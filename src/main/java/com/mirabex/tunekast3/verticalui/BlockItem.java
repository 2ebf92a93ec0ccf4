package com.mirabex.tunekast3.verticalui;

import android.content.Context;

/**
 * A block of the vertical list: it makes the views of its lines.
 */
public abstract class BlockItem {

	protected Context context;

	public void initialize(Context context) {
		this.context = context;
	}

	public abstract boolean isComplete();

	public abstract VerticalItemView createView(VerticalViewFactory factory, BlockLine blockLine);

	public abstract int getType();
}
