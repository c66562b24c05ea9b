/*
 * Static table of two b_2 entries, built from er and es when the class initializes.
 */
package com.google.android.gms.common;

final class eq {
    static final b_2[] a = {
            new er(b_2.a("")),
            new es(b_2.a(""))
    };
}
