package com.mirabex.tunekast3.optimization;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.axhive.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A bitmap with its fully transparent borders trimmed off, drawn into the bounds. It is saved as
 * a PNG in a given folder and loaded back from there.
 */
public class SimpleTrimDrawable extends BitmapDrawable {

	private static final String FILE_NAME = "drawable.png";

	private SimpleTrimDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}

	/**
	 * Copies the part of source inside its non-transparent pixels (all of it when every pixel is
	 * transparent), so source may be recycled afterwards.
	 */
	public static SimpleTrimDrawable build(Resources resources, Bitmap source, Bitmap.Config config) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if ((pixels[y * width + x] >>> 24) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			left = 0;
			top = 0;
			right = width - 1;
			bottom = height - 1;
		}
		Bitmap trimmed = Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1).copy(config, false);
		return new SimpleTrimDrawable(resources, trimmed);
	}

	/**
	 * The drawable saved in folder, or null when there is none.
	 */
	public static SimpleTrimDrawable load(Resources resources, File folder) {
		Bitmap bitmap = readPng(folder);
		return bitmap == null ? null : new SimpleTrimDrawable(resources, bitmap);
	}

	public void save(File folder) {
		writePng(getBitmap(), folder);
	}

	static Bitmap readPng(File folder) {
		File file = new File(folder, FILE_NAME);
		if (!file.isFile()) {
			return null;
		}
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			LogFactory.get().e(SimpleTrimDrawable.class, "cannot load " + file, e);
			return null;
		}
	}

	static void writePng(Bitmap bitmap, File folder) {
		try (OutputStream out = new FileOutputStream(new File(folder, FILE_NAME))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogFactory.get().e(SimpleTrimDrawable.class, "cannot save to " + folder, e);
		}
	}
}
