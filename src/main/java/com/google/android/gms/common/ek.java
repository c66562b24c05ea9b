/*
 * Holds a static two-entry b_2 array of one el and one em instance, each built from b_2.a output.
 */
package com.google.android.gms.common;

final class ek {
    static final b_2[] a = {new el(b_2.a("")), new em(b_2.a(""))};
}
