/*
 * Holds one static, package-wide array of two b_2 values, created once at class load from a kc and
 * a kd instance.
 */
package com.google.android.gms.common;

final class kb {
    static final b_2[] a = new b_2[]{new kc(b_2.a("")), new kd(b_2.a(""))};
}
