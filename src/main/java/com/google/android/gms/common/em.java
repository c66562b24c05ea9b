/*
 * Passes its byte array to fc's constructor, and b() returns b_2.a("") on each call.
 */
package com.google.android.gms.common;

final class em extends fc {
    em(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
