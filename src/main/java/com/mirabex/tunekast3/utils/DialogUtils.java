package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Small dialogs.
 */
public class DialogUtils {

	/**
	 * A message with an OK button that closes it.
	 */
	public static void showMessageBox(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}
}
