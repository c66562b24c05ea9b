/*
 * Keeps one shared list of stream URIs, loaded at construction from a serialized ArrayList in the
 * external cache directory. load accepts only ArrayList, StreamItem, classes in the app's model
 * package and top-level java.lang classes, and falls back to an empty list on any error or
 * unexpected type. addStream skips a URI whose text is already present; addStream and clear start
 * a StreamSaver on a new thread while pendingSave is false.
 */
package com.sysatra.lithiumplayer.playback;

import android.net.Uri;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.StreamItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public enum StreamHistory {
	INSTANCE;

	final String cacheDir;
	List streams;
	final String fileName = "streams.dat";
	boolean pendingSave = false;

	StreamHistory() {
		cacheDir = MainApp.getInstance().getExternalCacheDir()
				+ "/streams/";
		load();
	}

	private boolean containsStream(StreamItem item) {
		boolean result = false;
		if (streams != null && item != null && item.getText() != null) {
			for (Object _other : streams) {
				StreamItem other = (StreamItem) _other;
				if (other.getText() != null
						&& other.getText().equals(item.getText())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void load() {
		File file = new File(cacheDir + fileName);
		if (file.exists()) {
			try {
				FileInputStream fileIn = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fileIn) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						String name = desc.getName();
						// Rejecting before super.resolveClass keeps any class outside the list
						// from being loaded; the InvalidClassException is caught below as an
						// IOException.
						if (!isExpectedClass(name)) {
							throw new InvalidClassException(name, "Unexpected class in stream history");
						}
						return super.resolveClass(desc);
					}
				};
				try {
					Object stored = in.readObject();
					// A readable file holding anything other than an ArrayList leaves streams
					// null, so the fallback below creates an empty list.
					if (stored instanceof ArrayList) {
						streams = (ArrayList) stored;
					}
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (StreamCorruptedException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			} catch (ClassNotFoundException e4) {
				e4.printStackTrace();
			}
		}
		if (streams == null) {
			streams = new ArrayList();
		}
	}

	private static boolean isExpectedClass(String name) {
		// The java.lang test accepts only names with no further dot, so java.lang.Integer passes
		// but java.lang.reflect.Proxy does not.
		return ArrayList.class.getName().equals(name)
				|| StreamItem.class.getName().equals(name)
				|| name.startsWith("com.sysatra.lithiumplayer.model.")
				|| (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0);
	}

	private void scheduleSave(){
		if(!pendingSave){
			// saves the list in the background
			new Thread(new StreamSaver(this)).start();
		}
	}

	public List getStreams() {
		// Returns a copy, so callers cannot change the stored list, though the StreamItem objects
		// are shared.
		return new ArrayList(streams);
	}

	public void addStream(Uri uri) {
		if (uri != null) {
			StreamItem item = new StreamItem(uri.toString());
			if (!containsStream(item)) {
				streams.add(item);
				scheduleSave();
			}
		}
	}

	public void clear() {
		if (streams != null) {
			streams.clear();
			scheduleSave();
		}
	}
}
