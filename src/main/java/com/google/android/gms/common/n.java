/*
 * Static two-entry b_2 array holding an o and a p, built at class initialization.
 */
package com.google.android.gms.common;

final class n {
    static final b_2[] a = new b_2[]{new o(b_2.a("")), new p(b_2.a(""))};
}
