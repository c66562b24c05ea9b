/*
 * Subclass of fc built from a byte array; it is stored as an entry of le.a, and its b() returns
 * bytes produced by b_2.a.
 */
package com.google.android.gms.common;

final class lf extends fc {
	
	lf(byte[] blob) {
		super(blob);
	}
	
	@Override
	protected byte[] b() {
		return b_2.a("");
	}
	
}
