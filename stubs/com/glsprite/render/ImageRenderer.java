// Stand-in for the renderer of a small GL sprite-rendering library (com.glsprite.render) that no
// published artifact provides. A plain OpenGL ES 1.0 GLSurfaceView.Renderer: it loads the given
// drawables as textures when the surface is created, sets up 2-D pixel coordinates (origin top
// left) and each frame clears the screen and hands over to the FrameDrawer, which draws its own
// geometry and the textures through drawTexture. The constructor does no GL work.
package com.glsprite.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer {

	private final Context context;
	private final int[] drawableIds;
	private final FrameDrawer drawer;

	/** Per drawable id: { texture name, bitmap width, bitmap height }. */
	private final SparseArray<int[]> textures = new SparseArray<int[]>();

	/** The GL of the frame being drawn, for drawTexture. */
	private GL10 currentGl;

	private final FloatBuffer vertexBuffer = newFloatBuffer(8);
	private final FloatBuffer texCoordBuffer = newFloatBuffer(8);

	public ImageRenderer(Context context, int[] drawableIds, FrameDrawer drawer) {
		this.context = context;
		this.drawableIds = drawableIds;
		this.drawer = drawer;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface has a new GL context, so the textures are loaded afresh.
		textures.clear();
		int[] names = new int[drawableIds.length];
		gl.glGenTextures(names.length, names, 0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		for (int i = 0; i < drawableIds.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableIds[i], options);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, names[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			textures.put(drawableIds[i], new int[] { names[i], bitmap.getWidth(), bitmap.getHeight() });
			bitmap.recycle();
		}
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, width, height, 0.0f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		currentGl = gl;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		drawer.onDrawFrame(gl, this);
	}

	/**
	 * Draws the part src (in the drawable's pixels) of a drawable given to the constructor into
	 * dst (in screen pixels), tinted with argbColor, whose alpha sets the opacity. The drawable is
	 * turned by rotation degrees about the centre of dst. Texturing and the vertex and texture
	 * coordinate arrays are switched on and left on; the drawer switches them off for its own
	 * untextured geometry.
	 */
	public void drawTexture(int drawableId, Rect src, Rect dst, int rotation, int argbColor) {
		int[] texture = textures.get(drawableId);
		GL10 gl = currentGl;
		float width = texture[1];
		float height = texture[2];
		texCoordBuffer.put(0, src.left / width);
		texCoordBuffer.put(1, src.bottom / height);
		texCoordBuffer.put(2, src.right / width);
		texCoordBuffer.put(3, src.bottom / height);
		texCoordBuffer.put(4, src.left / width);
		texCoordBuffer.put(5, src.top / height);
		texCoordBuffer.put(6, src.right / width);
		texCoordBuffer.put(7, src.top / height);

		vertexBuffer.put(0, dst.left);
		vertexBuffer.put(1, dst.bottom);
		vertexBuffer.put(2, dst.right);
		vertexBuffer.put(3, dst.bottom);
		vertexBuffer.put(4, dst.left);
		vertexBuffer.put(5, dst.top);
		vertexBuffer.put(6, dst.right);
		vertexBuffer.put(7, dst.top);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glColor4f(Color.red(argbColor) / 255.0f, Color.green(argbColor) / 255.0f,
				Color.blue(argbColor) / 255.0f, Color.alpha(argbColor) / 255.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glPushMatrix();
		if (rotation != 0) {
			gl.glTranslatef(dst.exactCenterX(), dst.exactCenterY(), 0.0f);
			gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(-dst.exactCenterX(), -dst.exactCenterY(), 0.0f);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
