/*
 * Static two-entry b_2 array holding an x and a y, built at class initialization.
 */
package com.google.android.gms.common;

final class w {
    static final b_2[] a = new b_2[]{new x(b_2.a("")), new y(b_2.a(""))};
}
