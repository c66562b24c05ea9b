package com.google.android.gms.common;

final class ge extends fc {

    ge(final byte[] str) {
        super(str);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
