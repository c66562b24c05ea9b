/*
 * Holds a fixed two-entry b_2 table, one li and one lj, each built from b_2.a bytes.
 */
package com.google.android.gms.common;

final class lh {

	static final b_2[] a = new b_2[] {
		new li(b_2.a("")),
		new lj(b_2.a("")) };

}
