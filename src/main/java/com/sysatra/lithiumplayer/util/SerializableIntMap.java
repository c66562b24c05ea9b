package com.sysatra.lithiumplayer.util;

import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that represents a hash map that uses integer key-value pairs and is serializable
 * 
 */
public class SerializableIntMap extends SparseIntArray implements Serializable {

	// SparseIntArray is not serializable itself, so its pairs are written and read here.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(size());
		for (int i = 0; i < size(); i++) {
			out.writeInt(keyAt(i));
			out.writeInt(valueAt(i));
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (int i = in.readInt(); i > 0; i--) {
			put(in.readInt(), in.readInt());
		}
	}
}
