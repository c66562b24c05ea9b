package com.google.android.gms.common;

final class EncodedBytesFirst extends ByteBlob {
    EncodedBytesFirst(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] decodeBytes() {
        return ByteCodec.decode("");
    }
}
