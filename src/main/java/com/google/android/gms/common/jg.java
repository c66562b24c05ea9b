/*
 * Exposes a static one-element b_2 array holding a single jh instance, built once at class
 * initialization.
 */
package com.google.android.gms.common;

final class jg {
    static final b_2[] a = new b_2[]{
        new jh(b_2.a("")),
    };
}
