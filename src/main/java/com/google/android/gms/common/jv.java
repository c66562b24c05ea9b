/*
 * Subclass of fc that hands its constructor bytes to fc and overrides b() to return what b_2.a
 * yields for its fixed argument.
 */
package com.google.android.gms.common;

final class jv extends fc {
    jv(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
