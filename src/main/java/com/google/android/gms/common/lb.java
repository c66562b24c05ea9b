/*
 * Holds a fixed two-entry b_2 table, one lc and one ld, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class lb {

	static final b_2[] a = new b_2[] {
		new lc(b_2.a("")),
		new ld(b_2.a("")) };

}
