/*
 * Static two-element b_2 array, filled once at class load from dt and du.
 */
package com.google.android.gms.common;

final class ds {
    static final b_2[] a = new b_2[]{
        new dt(b_2.a("")),
        new du(b_2.a(""))
    };
}
