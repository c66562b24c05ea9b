/*
 * Holds one static, package-wide array of two b_2 values, created once at class load from a jo and
 * a jp instance.
 */
package com.google.android.gms.common;

final class jn {
    static final b_2[] a = new b_2[]{new jo(b_2.a("")), new jp(b_2.a(""))};
}
