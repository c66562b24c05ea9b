/*
 * Holds a static two-element b_2 array, an am then an an instance, built once when the class
 * initializes.
 */
package com.google.android.gms.common;

final class al {
    static final b_2[] a = new b_2[]{
        new am(b_2.a("")),
        new an(b_2.a("")),
    };
}
