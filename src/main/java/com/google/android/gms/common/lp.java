/*
 * Subclass of fc that forwards its constructor bytes to fc, and whose b returns b_2.a of a
 * literal.
 */
package com.google.android.gms.common;

final class lp extends fc {
    lp(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
