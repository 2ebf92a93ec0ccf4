package com.mirabex.tunekast3.verticalui;

/**
 * Kinds of blocks and line contents of the vertical list.
 */
public class BlockTypes {

	public static final int TYPE_TESTING_BLOCK = 1;
}
