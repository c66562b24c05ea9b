/*
 * Holds a static two-entry b_2 array of one ei and one ej instance, created once when eh is
 * initialized.
 */
package com.google.android.gms.common;

final class eh {
    static final b_2[] a = {new ei(b_2.a("")), new ej(b_2.a(""))};
}
