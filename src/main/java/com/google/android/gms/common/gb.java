package com.google.android.gms.common;

final class gb extends fc {

    gb(final byte[] str) {
        super(str);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
