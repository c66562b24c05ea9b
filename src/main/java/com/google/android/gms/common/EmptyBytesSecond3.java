package com.google.android.gms.common;

final class EmptyBytesSecond3 extends ByteBlob {
    EmptyBytesSecond3(byte[] encryptedBytes) {
        super(encryptedBytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
