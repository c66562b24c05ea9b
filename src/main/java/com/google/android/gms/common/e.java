/*
 * Subclass of fc that passes its constructor bytes to the superclass and overrides b to return the
 * output of b_2.a.
 */
package com.google.android.gms.common;

final class e extends fc {
    e(byte[] data) { super(data); }
    @Override protected byte[] b() { return b_2.a(""); }
}
