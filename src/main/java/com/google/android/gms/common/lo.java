/*
 * Subclass of fc that passes its bytes to fc and overrides b to return b_2.a of a fixed literal.
 */
package com.google.android.gms.common;

final class lo extends fc {
    lo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
