/*
 * Subclass of fc that passes its constructor bytes to the parent unchanged and overrides b to
 * return whatever b_2.a yields.
 */
package com.google.android.gms.common;

final class ak extends fc {
    ak(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
