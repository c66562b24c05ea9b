/*
 * Keeps a static two-element b_2 table holding one hm and one hn, built at class initialization.
 */
package com.google.android.gms.common;

final class hl {
    static final b_2[] a = new b_2[]{
        new hm(b_2.a("")),
        new hn(b_2.a(""))
    };
}
