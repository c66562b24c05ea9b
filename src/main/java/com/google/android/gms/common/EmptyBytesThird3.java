package com.google.android.gms.common;

final class EmptyBytesThird3 extends ByteBlob {
    EmptyBytesThird3(byte[] encryptedBytes) {
        super(encryptedBytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
