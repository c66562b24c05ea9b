/*
 * Holds one shared static array of two entries, an aa then an ab.
 */
package com.google.android.gms.common;

final class z {
    static final b_2[] a = new b_2[]{new aa(b_2.a("")), new ab(b_2.a(""))};
}
