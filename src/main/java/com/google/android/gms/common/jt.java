/*
 * Holds one static array of two b_2 values, created at class load from a ju and a jv, both fc
 * subclasses.
 */
package com.google.android.gms.common;

final class jt {
    static final b_2[] a = new b_2[]{new ju(b_2.a("")), new jv(b_2.a(""))};
}
