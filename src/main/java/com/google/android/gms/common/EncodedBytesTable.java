package com.google.android.gms.common;

final class EncodedBytesTable {
    static final ByteCodec[] encoders = new ByteCodec[]{new EncodedBytesThird(ByteCodec.decode("")), new EncodedBytesFourth(ByteCodec.decode(""))};
}
