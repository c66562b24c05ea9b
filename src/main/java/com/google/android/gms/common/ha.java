/*
 * Holds one static two-element b_2 array, filled when the class initializes, with each element
 * built from b_2.a on a string literal.
 */
package com.google.android.gms.common;

final class ha {

    static final b_2[] a = new b_2[] {
        new hb(b_2.a("")),
        new hc(b_2.a(""))
    };
}
