/*
 * Holds one static three-element b_2 array, filled when the class initializes, with each element
 * built from b_2.a on a string literal.
 */
package com.google.android.gms.common;

final class gt {

    static final b_2[] a = new b_2[] {
        new gu(b_2.a("")),
        new gv(b_2.a("")),
        new gw(b_2.a(""))
    };
}
