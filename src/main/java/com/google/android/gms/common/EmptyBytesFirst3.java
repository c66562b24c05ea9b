package com.google.android.gms.common;

final class EmptyBytesFirst3 extends ByteBlob {
    EmptyBytesFirst3(byte[] encryptedBytes) {
        super(encryptedBytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
