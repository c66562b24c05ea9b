/*
 * Exposes a static one-element b_2 array holding a single jm instance, built once at class
 * initialization.
 */
package com.google.android.gms.common;

final class jl {
    static final b_2[] a = new b_2[]{
        new jm(b_2.a("")),
    };
}
