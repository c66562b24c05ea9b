package com.google.android.gms.common;

/**
 * Static two-element b_2 array, filled once at class load from dz and ea.
 */
final class dy {
    static final b_2[] a = new b_2[]{
        new dz(b_2.a("")),
        new ea(b_2.a(""))
    };
}
