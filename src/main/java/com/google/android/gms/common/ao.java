/*
 * Holds a static two-element b_2 array, an ap then an aq instance, built once when the class
 * initializes.
 */
package com.google.android.gms.common;

final class ao {
    static final b_2[] a = new b_2[]{
        new ap(b_2.a("")),
        new aq(b_2.a("")),
    };
}
