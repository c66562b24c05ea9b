package com.google.android.gms.common;

final class je extends fc {
    je(byte[] b) {
        super(b);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
