/*
 * Holds a static two-element b_2 array, one je and one jf, each built from b_2.a.
 */
package com.google.android.gms.common;

final class jd {
    static final b_2[] a = new b_2[]{
            new je(b_2.a("")),
            new jf(b_2.a(""))
    };
}
