/*
 * Holds one static b_2 array, filled at class load with an iv and an iw instance built from b_2.a
 * bytes.
 */
package com.google.android.gms.common;

final class iu {
    static final b_2[] a = new b_2[]{new iv(b_2.a("")), new iw(b_2.a(""))};
}
