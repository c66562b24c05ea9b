/*
 * Holds one static b_2 array, filled at class load with an iy and an iz instance built from b_2.a
 * bytes.
 */
package com.google.android.gms.common;

final class ix {
    static final b_2[] a = new b_2[]{new iy(b_2.a("")), new iz(b_2.a(""))};
}
