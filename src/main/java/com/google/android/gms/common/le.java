/*
 * Holds a fixed two-entry b_2 table of an lf and an lg, so fc must be a b_2 subtype.
 */
package com.google.android.gms.common;

final class le {

	static final b_2[] a = new b_2[] {
		new lf(b_2.a("")),
		new lg(b_2.a("")) };

}
