/*
 * Holds a static two-entry b_2 array pairing one ef and one eg instance, each built from b_2.a
 * output.
 */
package com.google.android.gms.common;

final class ee {
    static final b_2[] a = {new ef(b_2.a("")), new eg(b_2.a(""))};
}
