/*
 * Holds one static b_2 array, filled once at class load with an is and an it instance.
 */
package com.google.android.gms.common;

final class ir {
    /**
     * Storing is and it here requires fc to be a subtype of b_2.
     */
    static final b_2[] a = new b_2[]{new is(b_2.a("")), new it(b_2.a(""))};
}
