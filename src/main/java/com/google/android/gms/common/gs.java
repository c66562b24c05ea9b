/*
 * Subclass of fc that passes its constructor bytes straight to the superclass and overrides b to
 * return b_2.a applied to a string literal.
 */
package com.google.android.gms.common;

final class gs extends fc {

    gs(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
