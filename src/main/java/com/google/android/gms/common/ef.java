/*
 * Subclass of fc with the same shape as e: it forwards its bytes to fc and overrides b with b_2.a
 * output.
 */
package com.google.android.gms.common;

final class ef extends fc {
    ef(byte[] data) { super(data); }
    @Override protected byte[] b() { return b_2.a(""); }
}
