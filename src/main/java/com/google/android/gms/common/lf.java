package com.google.android.gms.common;

final class lf extends fc {
	
	lf(byte[] blob) {
		super(blob);
	}
	
	@Override
	protected byte[] b() {
		String prefixed = "";
		byte[] result = b_2.a(prefixed);
		return result;
	}
	
}
