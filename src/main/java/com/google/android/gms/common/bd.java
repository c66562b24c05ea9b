/*
 * Static array of two b_2 entries, a be and a bf, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class bd {
    static final b_2[] a = new b_2[]{new be(b_2.a("")), new bf(b_2.a(""))};
}
