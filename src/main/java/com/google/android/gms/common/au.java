/*
 * Static array of two b_2 entries, an av and an aw, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class au {
    static final b_2[] a = new b_2[]{new av(b_2.a("")), new aw(b_2.a(""))};
}
