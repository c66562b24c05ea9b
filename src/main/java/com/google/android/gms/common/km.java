/*
 * Holds a static two-entry b_2 array, created once at class initialization from kn and ko.
 */
package com.google.android.gms.common;

final class km {
    static final b_2[] a = new b_2[]{
            new kn(b_2.a("")),
            new ko(b_2.a(""))
    };
}
