/*
 * Holds a shared static b_2 array with a single gm entry built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class gl {

    static final b_2[] a = new b_2[]{
            new gm(b_2.a("")),
    };
}
