/*
 * Holds a static two-entry b_2 array, created once at class initialization from kq and kr.
 */
package com.google.android.gms.common;

final class kp {
    static final b_2[] a = new b_2[]{
            new kq(b_2.a("")),
            new kr(b_2.a(""))
    };
}
