package com.google.android.gms.common;

final class PayloadTypes {
    static final ByteCodec[] types = {
        new EmptyBytesThird3(ByteCodec.toBytes("")),
        new FirstByteBlob(ByteCodec.toBytes("")),
    };
}
