/*
 * Subclass of fc that passes its constructor bytes to fc and overrides b to return a fixed value.
 */
package com.google.android.gms.common;

final class lm extends fc {
    lm(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
