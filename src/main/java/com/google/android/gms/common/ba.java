/*
 * Static array of two b_2 entries, a bb and a bc, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class ba {
    static final b_2[] a = new b_2[]{new bb(b_2.a("")), new bc(b_2.a(""))};
}
