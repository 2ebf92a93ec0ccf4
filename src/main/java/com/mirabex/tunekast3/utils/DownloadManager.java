/*
 * Each addItem stores the item under its id, sends "add", then starts one worker thread that runs
 * download for that item alone. removeItem takes the item out, deletes its file and sends
 * "remove". The items map is the only shared state and is touched only inside synchronized blocks,
 * while broadcasts are sent outside them. Every event is built by event, so each carries its type
 * and the item id.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.content.Intent;

import com.mirabex.tunekast3.models.DownloadItem;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the download items by id and downloads each added item to the app's private files on a
 * worker thread. Every change goes out as the broadcast DownloadServiceAccessor reads: "type" is
 * add, progress ("data" float percent), update ("data" int bytes), complete, error ("errorCode":
 * the HTTP status, or 0 when there was no answer; "data" the message; "additional" the item id)
 * or remove, and "id" names the item.
 */
@Singleton
public class DownloadManager {

	private static final String ACTION_DATA_CHANGED = "com.mirabex.WMMJFM.actionDownloadServiceDataChanged";

	private final Context context;
	/**
	 * A LinkedHashMap keeps insertion order, so getAll lists items in the order they were added;
	 * adding an existing id replaces the item but keeps its old place.
	 */
	private final Map<String, DownloadItem> items = new LinkedHashMap<String, DownloadItem>();

	@Inject
	public DownloadManager(Context context) {
		// The application context is kept, so this singleton holds no reference to the activity or
		// service that created it.
		this.context = context.getApplicationContext();
	}

	public synchronized DownloadItem getOne(String itemId, int requestId) {
		return items.get(itemId);
	}

	public synchronized List<DownloadItem> getAll(int requestId) {
		// Returns a copy, so callers can iterate without the lock and later adds or removes don't
		// change it.
		return new ArrayList<DownloadItem>(items.values());
	}

	public void addItem(final DownloadItem item, int requestId) {
		synchronized (this) {
			items.put(item.getId(), item);
		}
		// Sent after the put, so a receiver that calls getOne on "add" finds the item.
		context.sendBroadcast(event("add", item.getId()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(item);
			}
		}, "DownloadManager").start();
	}

	public void removeItem(String itemId, int requestId) {
		DownloadItem item;
		synchronized (this) {
			item = items.remove(itemId);
		}
		if (item != null) {
			if (item.getFile() != null) {
				new File(item.getFile()).delete();
			}
			context.sendBroadcast(event("remove", itemId));
		}
	}

	private void download(DownloadItem item) {
		File dir = new File(context.getFilesDir(), "downloads");
		dir.mkdirs();
		File file = new File(dir, item.getId());
		// The path is set before connecting, so removeItem can delete a partly written file. The
		// file is named by item id, so re-adding an id downloads over the same file.
		item.setFile(file.getPath());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				sendError(item, code, "HTTP " + code);
				return;
			}
			// The length is -1 when the server sends none; then only "update" events go out.
			long length = connection.getContentLengthLong();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				int bytes = 0;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
					bytes += read;
					item.setBytes(bytes);
					if (length > 0) {
						// For example, 4096 of 16384 bytes gives 100f * 4096 / 16384 = 25.0.
						context.sendBroadcast(event("progress", item.getId()).putExtra("data", 100f * bytes / length));
					}
					context.sendBroadcast(event("update", item.getId()).putExtra("data", bytes));
				}
			}
			context.sendBroadcast(event("complete", item.getId()));
		} catch (IOException e) {
			// Any IOException, including a timeout or a failed connect, is reported with code 0.
			sendError(item, 0, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void sendError(DownloadItem item, int code, String message) {
		context.sendBroadcast(event("error", item.getId()).putExtra("errorCode", code).putExtra("data", message)
				.putExtra("additional", item.getId()));
	}

	private Intent event(String type, String itemId) {
		return new Intent(ACTION_DATA_CHANGED).putExtra("type", type).putExtra("id", itemId);
	}
}
