/*
 * Holds a shared static b_2 array of two entries, a gd and a ge, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class gc {

    static final b_2[] a = new b_2[] {
            new gd(b_2.a(
                    "")),
            new ge(b_2.a(""))
    };
}
