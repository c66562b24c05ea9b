/*
 * Holds a static two-entry b_2 array, created once at class initialization from kf and kg.
 */
package com.google.android.gms.common;

final class ke {
    static final b_2[] a = new b_2[]{
            new kf(b_2.a("")),
            new kg(b_2.a(""))
    };
}
