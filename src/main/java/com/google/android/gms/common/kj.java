/*
 * Holds a static two-entry b_2 array, created once at class initialization from kk and kl.
 */
package com.google.android.gms.common;

final class kj {
    static final b_2[] a = new b_2[]{
            new kk(b_2.a("")),
            new kl(b_2.a(""))
    };
}
