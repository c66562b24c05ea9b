package com.google.android.gms.common;

final class du extends fc {
    du(byte[] bb) {
        super(bb);
    }
    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
