/*
 * Holds one static b_2 array, filled at class load with a jb and a jc instance built from b_2.a
 * bytes.
 */
package com.google.android.gms.common;

final class ja {
    static final b_2[] a = new b_2[]{new jb(b_2.a("")), new jc(b_2.a(""))};
}
