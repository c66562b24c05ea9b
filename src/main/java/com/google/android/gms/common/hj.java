/*
 * Keeps a static one-element b_2 table holding an hk built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class hj {
    static final b_2[] a = new b_2[]{
        new hk(b_2.a(""))
    };
}
