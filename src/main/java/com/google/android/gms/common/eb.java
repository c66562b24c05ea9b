/*
 * Holds a static two-entry b_2 array of one ec and one ed instance, built once when eb is
 * initialized.
 */
package com.google.android.gms.common;

final class eb {
    static final b_2[] a = {new ec(b_2.a("")), new ed(b_2.a(""))};
}
