/*
 * Passes its constructor bytes straight to fc and overrides b() to return b_2.a applied to a fixed
 * string literal.
 */
package com.google.android.gms.common;

final class jf extends fc {
    jf(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
