/*
 * Holds a static two-entry b_2 array of one kw and one kx, each given bytes from b_2.a.
 */
package com.google.android.gms.common;

final class kv {
    static final b_2[] a = new b_2[]{
            new kw(b_2.a("")),
            new kx(b_2.a(""))
    };
}
