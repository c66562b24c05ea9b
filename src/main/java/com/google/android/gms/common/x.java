/*
 * Subclass that passes its byte array to the parent constructor and overrides b().
 */
package com.google.android.gms.common;

final class x extends fc {
    x(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
