/*
 * Draws one colored line segment with OpenGL ES 1.x. Vertex and RGBA data live in direct,
 * native-order float buffers that draw hands to glVertexPointer and glColorPointer. setColor and
 * setColorAlpha rewrite the color array and refill its buffer. WaveformLine extends this class and
 * replaces the vertices, colors and both buffers.
 */
package com.sysatra.lithiumplayer.views.background;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.sysatra.lithiumplayer.ThemedSettings;

public class GlLine {
	protected float lineWidth = 10f;
	protected int color = 0;
	protected float alpha = 1f;
	
	protected float[] vertices = new float[]{-1f, -1f, 0f, 1f, 1f, 0f};
	protected float[] colors = new float[]{1f, 1f, 0f, alpha,  1f, 1f, 0f, alpha};
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer colorBuffer;
	
	public GlLine(int color){
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
        
        bb = ByteBuffer.allocateDirect(colors.length * 4);
        bb.order(ByteOrder.nativeOrder());
        colorBuffer = bb.asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);
        
        // This runs after both buffers exist because setColorAlpha writes into colorBuffer. With
        // color 0 it changes nothing, since the field already holds 0.
        setColor(color);
	}
	
	public void setLineWidth(float width){
		lineWidth = width;
	}
	
	public void setColor(int color){
		setColorAlpha(color, android.graphics.Color.alpha(color) / 255f);
	}
	
	public void setColorAlpha(int color, float alpha){
		// Only a change of color refreshes the arrays. RGB is read from the theme's active color,
		// and the argument is stored only for this comparison.
		if(this.color != color) {
			float r = android.graphics.Color.red(ThemedSettings.getInstance().getActiveColor()) / 255f;
			float g = android.graphics.Color.green(ThemedSettings.getInstance().getActiveColor()) / 255f;
			float b = android.graphics.Color.blue(ThemedSettings.getInstance().getActiveColor()) / 255f;
			// Each pass fills eight floats (two RGBA entries), so the array length must be a
			// multiple of eight; the default eight floats take one pass.
			for (int i = 0; i < (colors.length >> 3); i++) {
				int shift = i << 3;
				colors[shift + 4] = colors[shift + 0] = r;
				colors[shift + 5] = colors[shift + 1] = g;
				colors[shift + 6] = colors[shift + 2] = b;
				colors[shift + 7] = colors[shift + 3] = alpha;
			}
			synchronized (colorBuffer) {
				colorBuffer.clear();
				colorBuffer.put(colors);
				colorBuffer.position(0);
			}
			this.color = color;
			this.alpha = alpha;
		}
	}
	
	public void draw(GL10 gl){
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glLineWidth(lineWidth);
		
	    // The vertex count is the float count divided by three, so the default data draws one
	    // segment from (-1,-1) to (1,1). Only the color array state is switched on and off here.
	    gl.glDrawArrays(GL10.GL_LINES, 0, vertices.length / 3);
   
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
