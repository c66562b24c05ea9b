package com.google.android.gms.common;

final class EncodedBytesSecond extends ByteBlob {
    EncodedBytesSecond(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] decodeBytes() {
        return ByteCodec.decode("");
    }
}
