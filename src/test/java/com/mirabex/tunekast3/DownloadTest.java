/*
 * Exercises the download service through its injected accessor. Each test launches the main
 * activity and registers one listener that records every callback as an "id event" string. It then
 * drives downloads from a local HTTP address and checks the recorded events, the stored items and
 * the files on disk. The recorded set keeps insertion order, so assertions compare event sequences
 * per item, and an identical event that repeats is kept once. Broadcasts with the accessor's
 * data-changed action are also sent by hand to show which ones reach the listener.
 */
package com.mirabex.tunekast3;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.utils.DownloadServiceAccessor;
import com.mirabex.tunekast3.utils.HandlerWrapper;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import roboguice.RoboGuice;

import static org.junit.Assert.*;

public class DownloadTest extends AppTestBase {

	/**
	 * The action the accessor listens for; send() builds intents with it to feed events in without
	 * a real download.
	 */
	private static final String ACTION = "com.mirabex.WMMJFM.actionDownloadServiceDataChanged";
	private MainActivity main;
	private DownloadServiceAccessor accessor;
	/**
	 * A LinkedHashSet keeps first-arrival order and drops duplicates, so many progress callbacks
	 * for one item count as one "progress" entry.
	 */
	private final Set<String> got = new LinkedHashSet<String>();
	private final DownloadServiceAccessor.DataChangedListener listener = new DownloadServiceAccessor.DataChangedListener() {
		public void onItemUpdated(String id, int bytes) { got.add(id + " update"); }
		public void onItemComplete(String id) { got.add(id + " complete"); }
		public void onItemProgress(String id, float percent) { got.add(id + " progress"); }
		public void onItemAdded(String id) { got.add(id + " add"); }
		public void onItemRemoved(String id) { got.add(id + " remove"); }
		// Errors are keyed by the additional argument, so an item id passed there gives "x error
		// 404 HTTP 404", which of("x") turns into "error 404 HTTP 404".
		public void onError(int code, String message, String additional) { got.add(additional + " error " + code + " " + message); }
		// Deliveries go through a handler on the main looper, which is why the tests settle the
		// looper before reading got.
		public HandlerWrapper getHandler() { return new HandlerWrapper(main, new Handler(Looper.getMainLooper()), () -> false); }
	};

	@Before
	public void start() {
		main = launch();
		// Registration has to follow launch, because the injector comes from the launched
		// activity.
		accessor = RoboGuice.getInjector(main).getInstance(DownloadServiceAccessor.class);
		accessor.registerListener(listener);
	}

	private void add(String id, String image) {
		accessor.addItem(new DownloadItem(id, "http://127.0.0.1:8765/images/" + image));
		// Each add waits a second for the download and its callbacks before the test reads the
		// events.
		settle(1000);
	}

	/**
	 * Strips the "id " prefix: with got holding "a add", "b add", "a complete", of("a") returns
	 * [add, complete]. Matching on the trailing space keeps "a" from also picking up ids such as
	 * "ab".
	 */
	private List<String> of(String id) {
		List<String> out = new ArrayList<String>();
		for (String s : got) {
			if (s.startsWith(id + " ")) out.add(s.substring(id.length() + 1));
		}
		return out;
	}

	private void send(String type, String id, Object data) {
		Intent i = new Intent(ACTION).putExtra("type", type).putExtra("id", id);
		// Picks the putExtra overload from the runtime type: 50f goes in as a float and 1 as an
		// int; any other type fails the Integer cast.
		main.sendBroadcast(data instanceof Float ? i.putExtra("data", (Float) data) : i.putExtra("data", (Integer) data));
	}

	@Test
	public void downloadsTwoItemsReportingEachStep() throws Exception {
		// Item a is added without a wait of its own; the settle inside add("b") covers both
		// downloads.
		accessor.addItem(new DownloadItem("a", "http://127.0.0.1:8765/images/logo.png"));
		add("b", "road_i5.png");
		// Each item must report exactly these four distinct events, in this order.
		for (String id : new String[] {"a", "b"}) {
			assertEquals(Arrays.asList("add", "progress", "update", "complete"), of(id));
		}
		assertEquals(2, accessor.getAll().size());
		DownloadItem b = accessor.getOne("b");
		// The stored file must match the copy under stubs/station-data/images byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/station-data/images/road_i5.png").toPath()),
				Files.readAllBytes(new File(b.getFile()).toPath()));
		assertEquals(new File(b.getFile()).length(), b.getBytes());
	}

	@Test
	public void removeDeletesAndSendsRemove() {
		add("a", "logo.png");
		File file = new File(accessor.getOne("a").getFile());
		accessor.removeItem("a");
		settle(0);
		// Index 4, because the finished download already recorded add, progress, update and
		// complete for a.
		assertEquals("remove", of("a").get(4));
		assertNull(accessor.getOne("a"));
		// Removal deletes the downloaded file as well as the entry.
		assertFalse(file.exists());
	}

	@Test
	public void failingUrlSendsError() {
		add("x", "none.png");
		// A missing image gives no progress, update or complete, only add and the 404 error.
		assertEquals(Arrays.asList("add", "error 404 HTTP 404"), of("x"));
	}

	@Test
	public void malformedBroadcastsReachNoListener() {
		// Of all these broadcasts only the zero-byte update for a gets through, as the final
		// assertion shows; empty and unknown types are ignored.
		send("", "a", 1);
		send("bogus", "a", 1);
		for (String type : new String[] {"add", "remove", "complete", "update"}) {
			// Every known type with a null id is ignored.
			send(type, null, 1);
		}
		send("progress", null, 50f);
		// A progress of 0 for a valid id is dropped, yet the zero-byte update that follows it
		// still reaches the listener.
		send("progress", "a", 0f);
		send("update", "a", 0);
		settle(0);
		assertEquals(Arrays.asList("a update"), new ArrayList<String>(got));
	}

	@Test
	public void deliversNothingAfterDispose() {
		// After dispose, even a listener that is registered again receives nothing from a full
		// download.
		accessor.dispose();
		accessor.registerListener(listener);
		add("a", "logo.png");
		assertTrue(got.isEmpty());
	}
}
