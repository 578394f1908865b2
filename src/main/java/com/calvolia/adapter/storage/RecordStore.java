/*
 * Keeps lists of string fields, one file per name under a shared "records" folder. open(name,
 * create) loads a file into a handle, the static field methods edit that in-memory list, and close
 * rewrites the whole file. Handles are passed as Object and cast back, so passing any other object
 * makes these methods throw ClassCastException.
 */
package com.calvolia.adapter.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.calvolia.adapter.AppContext;

/**
 * Named stores of string fields, numbered from 1, each kept in a file of the application's
 * private storage; a handle's changes are written when it is closed.
 */
public class RecordStore {
	/**
	 * Shared by every handle; it is set by open(Context), or lazily from AppContext.context by the
	 * first open(name, create).
	 */
	private static File dir;
	private final File file;
	private final List<String> fields = new ArrayList<>();

	private RecordStore(File file) {
		this.file = file;
	}

	public static boolean isOpen() {
		return dir != null;
	}

	/** Keeps the stores in context's private storage. */
	public static synchronized void open(Context context) {
		dir = new File(context.getFilesDir(), "records");
		dir.mkdirs();
	}

	/** A handle on the named store; a missing store is made when create, else null. */
	public static synchronized Object open(String name, boolean create) {
		if (dir == null) {
			open(AppContext.context);
		}
		RecordStore store = new RecordStore(new File(dir, name));
		if (!store.file.exists()) {
			return create ? store : null;
		}
		// File layout: an int count, then for each field a boolean and, only when it is true, the
		// UTF string; ["a", null] is stored as 2, true, "a", false.
		try (DataInputStream in = new DataInputStream(new FileInputStream(store.file))) {
			for (int n = in.readInt(); n > 0; n--) {
				store.fields.add(in.readBoolean() ? in.readUTF() : null);
			}
		} catch (Exception e) {
			// A truncated or unreadable file yields an empty handle, and the next close writes
			// that empty list back over the file.
			store.fields.clear();
		}
		return store;
	}

	public static int size(Object store) {
		return ((RecordStore) store).fields.size();
	}

	/** Field i, or null past the last. */
	public static String getField(Object store, int i) {
		List<String> fields = ((RecordStore) store).fields;
		// Index 1 is list slot 0; a stored null and an out-of-range index both give null, so the
		// two cannot be told apart.
		return i >= 1 && i <= fields.size() ? fields.get(i - 1) : null;
	}

	/** Sets field i; i may be one past the last. */
	public static void setField(Object store, int i, String value) {
		List<String> fields = ((RecordStore) store).fields;
		// With size 2, i = 3 appends, while i = 4 or i = 0 reaches List.set and throws
		// IndexOutOfBoundsException.
		if (i == fields.size() + 1) {
			fields.add(value);
		} else {
			fields.set(i - 1, value);
		}
	}

	public static void addField(Object store, String value) {
		((RecordStore) store).fields.add(value);
	}

	/** Writes the store. */
	public static synchronized void close(Object store) {
		RecordStore s = (RecordStore) store;
		// FileOutputStream empties the file before writing, so a failure part-way leaves a file
		// that the next open reads as empty.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(s.file))) {
			out.writeInt(s.fields.size());
			for (String field : s.fields) {
				out.writeBoolean(field != null);
				if (field != null) {
					out.writeUTF(field);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot write " + s.file, e);
		}
	}
}
