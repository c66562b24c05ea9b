/*
 * Wraps the given bytes via fc's constructor; b() ignores them and returns b_2.a("").
 */
package com.google.android.gms.common;

final class hc extends fc {

    hc(byte[] bytes) {
        super(bytes);
    }

    /**
     * Computed anew on each call, independent of constructor input.
     */
    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
