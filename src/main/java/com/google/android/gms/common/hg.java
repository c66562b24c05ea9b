/*
 * Keeps a static two-element b_2 table holding one hh and one hi, built at class initialization.
 */
package com.google.android.gms.common;

final class hg {
    static final b_2[] a = new b_2[]{
        new hh(b_2.a("")),
        new hi(b_2.a(""))
    };
}
