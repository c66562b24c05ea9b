/*
 * Holds one static array of four b_2 values, created at class load, in order, from jx, jy, jz and
 * ka instances.
 */
package com.google.android.gms.common;

final class jw {
    static final b_2[] a = new b_2[]{new jx(b_2.a("")), new jy(b_2.a("")), new jz(b_2.a("")), new ka(b_2.a(""))};
}
