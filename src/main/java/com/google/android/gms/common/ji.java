/*
 * Exposes a static two-element b_2 array, a jj and then a jk, each built from b_2.a output.
 */
package com.google.android.gms.common;

final class ji {
    static final b_2[] a = new b_2[]{
        new jj(b_2.a("")),
        new jk(b_2.a("")),
    };
}
