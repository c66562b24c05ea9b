/*
 * A final fc subclass whose b() override returns the bytes from b_2.a.
 */
package com.google.android.gms.common;

final class jc extends fc {
    jc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
