/*
 * Subclass passing its key bytes to the parent constructor; b() returns bytes from b_2.a.
 */
package com.google.android.gms.common;

final class m extends fc {
    m(byte[] key) {
        super(key);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
