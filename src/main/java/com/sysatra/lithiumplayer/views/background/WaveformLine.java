/*
 * Draws a mirrored waveform as a GL line strip. setSamples turns up to 32 sample values into a
 * left half running from startX toward the centre, plus a mirror image that ends at endX. It
 * resizes the inherited vertex and color buffers when the point count changes. Before drawing,
 * draw re-applies the theme's active color if that color changed.
 */
package com.sysatra.lithiumplayer.views.background;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import com.sysatra.lithiumplayer.ThemedSettings;

public class WaveformLine extends GlLine {
	private int pointCount;
	private final int maxPoints = 32;
	
	private float fraction;
	private float startX;
	private float endX;
	private float baseY;
	
	// Calculation caching
	float stepX;
	int index;
	float pointX, pointY;
	
	public WaveformLine(int color, float startX, float baseY, float endX) {
		super(color);
		this.startX = startX;
		this.baseY = baseY;
		// Overwrites the color field so that draw's theme check starts out matching the active
		// color.
		this.color = ThemedSettings.getInstance().getActiveColor();
		lineWidth = 10f;
		this.endX = endX;
	}
	
	@Override
	public void draw(GL10 gl){
		if(color != ThemedSettings.getInstance().getActiveColor()) {
			setColor(ThemedSettings.getInstance().getActiveColor());
		}
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

		gl.glLineWidth(lineWidth);
		
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, vertices.length / 3);
		
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	public void setSamples(int freq[]){
		synchronized (vertexBuffer) {
			if(freq == null) return;

			pointCount = Math.min(freq.length, maxPoints);

			// <If resize>
			if(vertices.length / 3 != pointCount << 1) {
				// Invalidate buffers
				vertices = new float[(pointCount * 3) << 1];
				colors = new float[(pointCount * 4) << 1];
				ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
				bb.order(ByteOrder.nativeOrder());
				vertexBuffer = bb.asFloatBuffer();
				vertexBuffer.position(0);

				bb = ByteBuffer.allocateDirect(colors.length * 4);
				bb.order(ByteOrder.nativeOrder());
				colorBuffer = bb.asFloatBuffer();
				colorBuffer.position(0);

				// Zeroing the field defeats setColorAlpha's equality check, which forces it to
				// fill the new colors array and buffer.
				int color = this.color;
				this.color = 0;
				setColor(color);
			}
			// </If resize>

			// <Fill buffers>
			stepX = ((endX - startX) / 2) / pointCount;
			for (index = 0; index < pointCount; index++) {
				fraction = (float) index / pointCount;
				pointX = startX + index * stepX;
				// The offset grows with the index, so index 0 sits exactly on baseY and points
				// nearer the centre move the furthest.
				pointY = baseY + freq[index] / 2f * fraction;

				vertices[index * 3] = pointX;
				vertices[index * 3 + 1] = pointY;
				vertices[index * 3 + 2] = 0;

				// Mirror line
				vertices[((pointCount << 1) - index - 1) * 3] = endX - (pointX - startX);
				vertices[((pointCount << 1) - index - 1) * 3 + 1] = pointY;
				vertices[((pointCount << 1) - index - 1) * 3 + 2] = 0;
			}
			// </Fill buffers>

			vertexBuffer.clear();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
		}
	}
}
