/*
 * Subclass of fc that hands its bytes to the parent constructor and overrides b to return bytes
 * obtained from b_2.a.
 */
package com.google.android.gms.common;

final class iq extends fc {
    iq(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
