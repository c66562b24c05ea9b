package com.google.android.gms.common;

final class el extends fc {
    el(byte[] x) {
        super(x);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
