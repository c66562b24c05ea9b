/*
 * Static table of two b_2 entries, built from eo and ep when the class initializes.
 */
package com.google.android.gms.common;

final class en {
    static final b_2[] a = {
            new eo(b_2.a("")),
            new ep(b_2.a(""))
    };
}
