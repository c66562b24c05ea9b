/*
 * Static array of two b_2 entries, an ay and an az, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class ax {
    static final b_2[] a = new b_2[]{new ay(b_2.a("")), new az(b_2.a(""))};
}
