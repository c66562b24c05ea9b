/*
 * Holds one static, package-wide array of two b_2 values, created once at class load from an l and
 * an m instance.
 */
package com.google.android.gms.common;

final class k {
    static final b_2[] a = new b_2[]{new l(b_2.a("")), new m(b_2.a(""))};
}
