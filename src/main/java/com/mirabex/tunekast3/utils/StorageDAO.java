/*
 * The public methods only choose a file, then call write or read. Both share one Gson and are
 * synchronized on the instance, so this object never reads and writes at the same time. Class
 * files are named by the fully qualified class name and temp files by "temp_" plus the key, all
 * directly in the files folder.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps objects as JSON in the app's private files: one file per class name, and temp files per
 * given key.
 */
@Singleton
public class StorageDAO {

	private final Gson gson = new Gson();
	private final File dir;

	@Inject
	public StorageDAO(Context context) {
		dir = context.getApplicationContext().getFilesDir();
	}

	public void backupData(Class<?> type, Object data) {
		write(file(type), data);
	}

	/**
	 * The stored object stays stored.
	 */
	public Object restoreData(Class<?> type) {
		return restoreDataWithParam(type, false);
	}

	/**
	 * Reads the stored object (null when none); remove deletes it afterwards.
	 */
	public Object restoreDataWithParam(Class<?> type, boolean remove) {
		Object result = read(file(type), type);
		if (remove) {
			// The file is deleted after the read whether or not the read succeeded.
			file(type).delete();
		}
		return result;
	}

	public boolean hasEmptyRestore(Class<?> type) {
		// Parses the whole file to test it. Stored JSON null also counts as empty:
		// backupData(type, null) writes "null", which reads back as null.
		return restoreData(type) == null;
	}

	public void backupDataToTemp(String key, Object data) {
		write(tempFile(key), data);
	}

	public Object restoreDataFromTemp(Class<?> type, String key) {
		return read(tempFile(key), type);
	}

	private File file(Class<?> type) {
		// For example, com.example.Foo gives "com.example.Foo.json", so classes with the same
		// simple name don't collide.
		return new File(dir, type.getName() + ".json");
	}

	private File tempFile(String key) {
		// For example, key "queue" gives "temp_queue.json"; the type is not in the name, so one
		// key used with two types shares one file.
		return new File(dir, "temp_" + key + ".json");
	}

	private synchronized void write(File file, Object data) {
		// FileOutputStream truncates the file, so each write replaces the previous content.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			gson.toJson(data, writer);
		} catch (IOException e) {
			LogFactory.get().e(StorageDAO.class, "cannot write " + file, e);
		}
	}

	private synchronized Object read(File file, Class<?> type) {
		if (!file.exists()) {
			return null;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return gson.fromJson(reader, type);
		} catch (IOException e) {
			LogFactory.get().e(StorageDAO.class, "cannot read " + file, e);
			return null;
		}
	}
}
