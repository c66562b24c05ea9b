/*
 * Static array of two b_2 entries, an as and an at, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class ar {
    static final b_2[] a = new b_2[]{new as(b_2.a("")), new at(b_2.a(""))};
}
