/*
 * Subclass of fc that forwards constructor bytes to fc and overrides b() with b_2.a output; bg's
 * array holds it beside bh.
 */
package com.google.android.gms.common;

final class bi extends fc {
    bi(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
