package com.google.android.gms.common;

final class bi extends fc {
    bi(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
