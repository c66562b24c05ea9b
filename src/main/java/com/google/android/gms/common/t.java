/*
 * Static two-entry b_2 array holding a u and a v, built at class initialization.
 */
package com.google.android.gms.common;

final class t {
    static final b_2[] a = new b_2[]{new u(b_2.a("")), new v(b_2.a(""))};
}
