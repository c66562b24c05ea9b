/*
 * Static array of two b_2 entries: the bh and bi subclasses of fc from this package.
 */
package com.google.android.gms.common;

final class bg {
    static final b_2[] a = new b_2[]{new bh(b_2.a("")), new bi(b_2.a(""))};
}
