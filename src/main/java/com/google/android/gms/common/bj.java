/*
 * Static array of two b_2 entries, a bk and a bl, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class bj {
    static final b_2[] a = new b_2[]{new bk(b_2.a("")), new bl(b_2.a(""))};
}
