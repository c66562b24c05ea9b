/*
 * Holds a shared array of two b_2 objects, which is filled once when the class is initialized.
 */
package com.google.android.gms.common;

final class ln {
    static final b_2[] a;

    static {
        a = new b_2[]{new lo(b_2.a("")), new lp(b_2.a(""))};
    }
}
