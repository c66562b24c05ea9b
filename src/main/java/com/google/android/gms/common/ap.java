/*
 * Subclass of fc, used as the first entry in ao's array, whose b returns the result of b_2.a.
 */
package com.google.android.gms.common;

final class ap extends fc {
    ap(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
