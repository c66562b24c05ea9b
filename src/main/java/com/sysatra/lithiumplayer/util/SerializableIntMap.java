package com.sysatra.lithiumplayer.util;

import android.util.SparseIntArray;

import java.io.Serializable;

/**
 * Class that represents a hash map that uses integer key-value pairs and is serializable
 * 
 */
public class SerializableIntMap extends SparseIntArray implements Serializable {}
