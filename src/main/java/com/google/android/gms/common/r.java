package com.google.android.gms.common;

final class r extends fc {
    r(byte[] key) {
        super(key);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
