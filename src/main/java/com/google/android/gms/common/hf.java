/*
 * Passes a byte array to the fc constructor and overrides b() to return bytes from b_2.a.
 */
package com.google.android.gms.common;

final class hf extends fc {
    hf(byte[] original) {
        super(original);
    }

    @Override
    protected final byte[] b() {
        return b_2.a("");
    }
}
