/*
 * Subclass of fc built from a byte array; it is stored as the second entry of le.a, and its b()
 * returns bytes produced by b_2.a.
 */
package com.google.android.gms.common;

final class lg extends fc {
	
	lg(byte[] blob) {
		super(blob);
	}
	
	@Override
	protected byte[] b() {
		return b_2.a("");
	}
	
}
