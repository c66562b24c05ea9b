/*
 * Holds a static two-entry b_2 array, created once at class initialization from kz and la.
 */
package com.google.android.gms.common;

final class ky {
    static final b_2[] a = new b_2[]{
            new kz(b_2.a("")),
            new la(b_2.a(""))
    };
}
