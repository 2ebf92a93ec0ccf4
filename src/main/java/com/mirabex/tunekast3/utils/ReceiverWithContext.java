package com.mirabex.tunekast3.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A BroadcastReceiver that remembers the Context it was registered with, so it unregisters
 * without one.
 */
public abstract class ReceiverWithContext extends BroadcastReceiver {

	private Context context;

	public void registerReceiver(Context context, IntentFilter filter) {
		this.context = context;
		// Exported, so the app's plain sendBroadcast(new Intent(action)) reaches it on API 33+.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	/**
	 * Does nothing when not registered.
	 */
	public void unregisterReceiver() {
		if (context != null) {
			context.unregisterReceiver(this);
			context = null;
		}
	}
}
