package com.google.android.gms.common;

final class ep extends fc {
    ep(byte[] x) {
        super(x);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
