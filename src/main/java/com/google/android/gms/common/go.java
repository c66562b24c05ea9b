package com.google.android.gms.common;

final class go extends fc {
    go(byte[] bytes) {
        super(bytes);
    }

    // Bytes decoded from an embedded string constant
    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
