/*
 * Holds a shared static b_2 array of two entries, a gj and a gk, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class gi {
    static final b_2[] a = new b_2[]{
            new gj(b_2.a("")),
            new gk(b_2.a(""))};
}
