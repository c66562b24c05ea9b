/*
 * Subclass of fc that forwards constructor bytes to fc and overrides b() with b_2.a output; its
 * placement in bg's array shows fc is a b_2 subtype.
 */
package com.google.android.gms.common;

final class bh extends fc {
    bh(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
