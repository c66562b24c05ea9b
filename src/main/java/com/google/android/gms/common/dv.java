package com.google.android.gms.common;

/**
 * Static two-element b_2 array, filled once at class load from dw and dx.
 */
final class dv {
    static final b_2[] a = new b_2[]{
        new dw(b_2.a("")),
        new dx(b_2.a(""))
    };
}
