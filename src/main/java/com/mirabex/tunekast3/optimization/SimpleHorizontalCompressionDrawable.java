package com.mirabex.tunekast3.optimization;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import java.io.File;

/**
 * A bitmap drawn stretched (or compressed) to the width of the bounds, at its own height, at their
 * top. It is saved as a PNG in a given folder and loaded back from there.
 */
public class SimpleHorizontalCompressionDrawable extends BitmapDrawable {

	private SimpleHorizontalCompressionDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
		setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP);
	}

	/**
	 * Copies source, so it may be recycled afterwards.
	 */
	public static SimpleHorizontalCompressionDrawable build(Bitmap source, Resources resources, Bitmap.Config config) {
		return new SimpleHorizontalCompressionDrawable(resources, source.copy(config, false));
	}

	/**
	 * The drawable saved in folder, or null when there is none.
	 */
	public static SimpleHorizontalCompressionDrawable load(Resources resources, File folder) {
		Bitmap bitmap = SimpleTrimDrawable.readPng(folder);
		return bitmap == null ? null : new SimpleHorizontalCompressionDrawable(resources, bitmap);
	}

	public void save(File folder) {
		SimpleTrimDrawable.writePng(getBitmap(), folder);
	}
}
