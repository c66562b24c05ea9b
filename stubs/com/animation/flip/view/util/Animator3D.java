// Stand-in for the flip direction of a 3-D flip-transition helper (com.animation.flip.view.util)
// that no published library provides. LEFT_RIGHT turns the card about its vertical axis, the
// outgoing face leaving towards the right and the incoming face arriving from the left.
package com.animation.flip.view.util;

public enum Animator3D {
	LEFT_RIGHT(90.0f);

	/** The angle, in degrees about the Y axis, at which a face is seen edge-on. */
	final float edgeAngle;

	Animator3D(float edgeAngle) {
		this.edgeAngle = edgeAngle;
	}
}
