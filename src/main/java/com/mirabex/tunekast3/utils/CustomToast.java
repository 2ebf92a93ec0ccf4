package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Text toasts: a short one and a long one for messages that must be noticed.
 */
public class CustomToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showBigToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
