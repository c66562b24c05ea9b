/*
 * Static two-entry b_2 array holding an r and an s, built at class initialization.
 */
package com.google.android.gms.common;

final class q {
    static final b_2[] a = new b_2[]{new r(b_2.a("")), new s(b_2.a(""))};
}
