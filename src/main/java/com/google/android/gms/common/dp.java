/*
 * Static two-element b_2 array, filled once at class load from dq and dr.
 */
package com.google.android.gms.common;

final class dp {
    static final b_2[] a = new b_2[]{
        new dq(b_2.a("")),
        new dr(b_2.a(""))
    };
}
