/*
 * Holds a static two-entry b_2 array, created once at class initialization from kt and ku.
 */
package com.google.android.gms.common;

final class ks {
    static final b_2[] a = new b_2[]{
            new kt(b_2.a("")),
            new ku(b_2.a(""))
    };
}
