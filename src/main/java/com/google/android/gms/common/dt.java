package com.google.android.gms.common;

/**
 * Forwards its constructor bytes to fc and overrides b() with a fixed b_2.a result.
 */
final class dt extends fc {
    dt(byte[] bytes) {
        super(bytes);
    }
    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
