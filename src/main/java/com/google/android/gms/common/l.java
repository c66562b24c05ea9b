/*
 * Subclass of fc built from a byte array, whose b() returns bytes produced by b_2.a.
 */
package com.google.android.gms.common;

final class l extends fc {
	
	l(byte[] blob) {
		super(blob);
	}
	
	@Override
	protected byte[] b() {
		return b_2.a("");
	}
	
}
