/*
 * Passes its constructor bytes to fc unchanged and overrides b() to return b_2.a on a fixed
 * literal.
 */
package com.google.android.gms.common;

final class jj extends fc {
    jj(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
