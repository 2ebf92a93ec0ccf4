package com.mirabex.tunekast3.utils.vector;

/**
 * A pair of floats.
 */
public class Vector2f {
	public float x;
	public float y;
}
