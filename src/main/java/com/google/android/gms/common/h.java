/*
 * Holds one static two-element b_2 array, filled when the class initializes, with each element
 * built from b_2.a on a string literal.
 */
package com.google.android.gms.common;

final class h {

    static final b_2[] a = new b_2[] {
        new i(b_2.a("")),
        new j(b_2.a(""))
    };
}
