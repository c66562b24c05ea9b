package com.google.android.gms.common;

final class EncodedBytesThird extends ByteBlob {
    EncodedBytesThird(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] decodeBytes() {
        return ByteCodec.decode("");
    }
}
