/*
 * Subclass of fc built like ef; ee places one of each in its array.
 */
package com.google.android.gms.common;

final class eg extends fc {
    eg(byte[] data) { super(data); }
    @Override protected byte[] b() { return b_2.a(""); }
}
