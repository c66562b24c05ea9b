package com.google.android.gms.common;

final class gn {
    // Entries built from decoded byte arrays
    static final b_2[] a = new b_2[]{new go(b_2.a("")), new gp(b_2.a(""))};
}
