/*
 * Holds one static, package-wide array of two b_2 values, created once at class load from a jr and
 * a js instance.
 */
package com.google.android.gms.common;

final class jq {
    static final b_2[] a = new b_2[]{new jr(b_2.a("")), new js(b_2.a(""))};
}
