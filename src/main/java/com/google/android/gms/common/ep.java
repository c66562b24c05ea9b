/*
 * Passes its byte array to fc's constructor; en builds one of its two entries from it.
 */
package com.google.android.gms.common;

final class ep extends fc {
    ep(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
