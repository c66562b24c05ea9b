/*
 * Extends fc, passing constructor bytes up unchanged and overriding b() to return bytes from
 * b_2.a.
 */
package com.google.android.gms.common;

final class kx extends fc {
    kx(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
