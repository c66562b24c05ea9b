/*
 * Subclass of fc that forwards its constructor bytes and overrides b to return b_2.a output.
 */
package com.google.android.gms.common;

final class it extends fc {
    it(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
