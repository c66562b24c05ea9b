/*
 * Holds a static two-element b_2 array, built once when hd is initialized.
 */
package com.google.android.gms.common;

final class hd {

    /**
     * The he entry comes first and the hf entry second.
     */
    static final b_2[] a = new b_2[]{
            new he(b_2.a("")),
            new hf(b_2.a(""))
    };
}
