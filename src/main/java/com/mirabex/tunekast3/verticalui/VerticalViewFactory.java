package com.mirabex.tunekast3.verticalui;

/**
 * Passed to BlockItem.createView; the blocks here make their views themselves.
 */
public class VerticalViewFactory {
}
