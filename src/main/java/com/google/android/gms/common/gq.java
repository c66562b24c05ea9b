package com.google.android.gms.common;

final class gq {
    // Entries built from decoded byte arrays
    static final b_2[] a = new b_2[]{new gr(b_2.a("")), new gs(b_2.a(""))};
}
