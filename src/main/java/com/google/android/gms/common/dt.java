package com.google.android.gms.common;

final class dt extends fc {
    dt(byte[] bb) {
        super(bb);
    }
    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
