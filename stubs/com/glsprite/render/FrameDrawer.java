// Stand-in for the frame callback of a small GL sprite-rendering library (com.glsprite.render)
// that no published artifact provides: ImageRenderer calls it once per frame to draw the scene.
package com.glsprite.render;

import javax.microedition.khronos.opengles.GL10;

public interface FrameDrawer {
	void onDrawFrame(GL10 gl, ImageRenderer renderer);
}
