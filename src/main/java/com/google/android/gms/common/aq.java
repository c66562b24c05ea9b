/*
 * Subclass of fc that forwards constructor bytes and overrides b() with b_2.a output.
 */
package com.google.android.gms.common;

final class aq extends fc {
    aq(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
