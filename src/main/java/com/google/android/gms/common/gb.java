/*
 * Subclass of fc that passes its byte array up to the superclass and overrides b to return b_2.a
 * of a string literal.
 */
package com.google.android.gms.common;

final class gb extends fc {

    gb(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
