/*
 * Holds a shared static b_2 array of two entries, a gg and a gh, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class gf {

    static final b_2[] a = new b_2[]{
            new gg(b_2.a("")),
            new gh(b_2.a(""))
    };

}
