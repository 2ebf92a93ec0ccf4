package com.mirabex.tunekast3.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A BroadcastReceiver registered at most once at a time: a second registerReceiver before
 * unregisterReceiver is ignored (SongInfoActivity registers in both onCreate and onResume), and
 * unregisterReceiver does nothing when not registered.
 */
public abstract class TunekastReceiver extends BroadcastReceiver {

	private boolean registered = false;

	public void registerReceiver(Context context, IntentFilter filter) {
		if (!registered) {
			registered = true;
			// Exported, so the app's plain sendBroadcast(new Intent(action)) reaches it on API 33+.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
		}
	}

	public void unregisterReceiver(Context context) {
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
	}
}
