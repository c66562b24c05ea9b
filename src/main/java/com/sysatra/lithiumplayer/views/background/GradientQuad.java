/*
 * Draws a quad as a four-vertex triangle strip whose left and right columns can carry different
 * colors, giving a horizontal gradient built from the theme's active color. updateGradient
 * computes both column colors and the alphas from a base color, a position and a lift. draw
 * re-runs updateGradient with the stored position and lift whenever the stored color no longer
 * equals the theme color. setBounds and the sized constructors place the quad, and every write to
 * a buffer is synchronized on that buffer.
 */
package com.sysatra.lithiumplayer.views.background;

import android.graphics.RectF;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.sysatra.lithiumplayer.ThemedSettings;

public class GradientQuad {
	private int color = 0xFFFFFFFF;
	private float position, blendFactor;
	private int lift = 0;
	private float red, green, blue;
	
	/**
	 * The vertices run (-1,-1), (1,-1), (-1,1), (1,1). Color floats 0 and 8 therefore belong to
	 * the left column and floats 4 and 12 to the right column. Floats 3 and 7 are the first two
	 * vertices' alpha, and floats 11 and 15 are the last two.
	 */
	private float[] vertices = new float[]{-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f};
	private float[] colors = new float[]{0f, 0f, 0f, 1f,  0f, 0f, 0f, 1f,  
										 0f, 0f, 1f, 0.6f,  1f, 0f, 1f, 0.6f};
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	
	public GradientQuad(){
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
	}
	
	public GradientQuad(int width, int height){
		this();
		vertices = new float[]{0f, height, 0f, width, height, 0f, 0f, 0f, 0f, width, 0f, 0f};
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
	}
	
	/**
	 * The argument order is left, top, bottom, right, and the first two vertices take the bottom
	 * value.
	 */
	public GradientQuad(int left, int top, int bottom, int right){
		this();
		vertices = new float[]{left, bottom, 0f, right, bottom, 0f, left, top, 0f, right, top, 0f};
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
	}
	
	public void setColor(int color){
		// Sets the same RGB on all four vertices and leaves the alphas unchanged. A color that
		// differs from the theme's active color is replaced by a gradient at the next draw.
		if(this.color != color) {
			this.color = color;
			float r = android.graphics.Color.red(color) / 255f;
			float g = android.graphics.Color.green(color) / 255f;
			float b = android.graphics.Color.blue(color) / 255f;
			colors[8] = colors[0] = r;
			colors[9] = colors[1] = g;
			colors[10] = colors[2] = b;
			
			colors[12] = colors[4] = r;
			colors[13] = colors[5] = g;
			colors[14] = colors[6] = b;
			
			synchronized (colorBuffer) {
				colorBuffer.clear();
				colorBuffer.put(colors);
				colorBuffer.position(0);
			}
		}
	}
	
	public void updateGradient(int baseColor, float position, int lift){
		this.color = baseColor;
		this.position = position;
		this.lift = lift;
		
		float fadingCoefficient = 0.5f;
		if(Build.VERSION.SDK_INT >= 19){
			fadingCoefficient = 0.7f;
		}
		
		// The factor is 1 at position 0.5 and falls to 0 at positions 0 and 1; for example, 0.25
		// gives 0.5.
		blendFactor = (1f - Math.abs(position - 0.5f) * 2f);
		// The lift is added to each channel before scaling, and the result is clamped at 1. For
		// example, 200 plus a lift of 100 gives 300/255, which clamps to 1.
		float r = Math.min(1f, (android.graphics.Color.red(baseColor) + lift) / 255f);
		float g = Math.min(1f, (android.graphics.Color.green(baseColor) + lift) / 255f);
		float b = Math.min(1f, (android.graphics.Color.blue(baseColor) + lift) / 255f);
		red = r;
		green = g;
		blue = b;
		if(position == 0.5){
			colors[0] = colors[8] = r;
			colors[1] = colors[9] = g;
			colors[2] = colors[10] = b;
			
			colors[4] = colors[12] = r;
			colors[5] = colors[13] = g;
			colors[6] = colors[14] = b;
		} else if(position < 0.5){
			colors[0] = colors[8] 	= red * blendFactor 	+ (1 - blendFactor) * green * fadingCoefficient;
			colors[1] = colors[9] 	= green * blendFactor 	+ (1 - blendFactor) * blue * fadingCoefficient;
			colors[2] = colors[10] 	= blue * blendFactor 	+ fadingCoefficient * ((1 - blendFactor) * red);
			
			colors[4] = colors[12] 	= r;
			colors[5] = colors[13] 	= g;
			colors[6] = colors[14] 	= b;
		} else {
			colors[0] = colors[8] 	= r;
			colors[1] = colors[9] 	= g;
			colors[2] = colors[10] 	= b;
			
			colors[4] = colors[12] 	= red * blendFactor 	+ (1 - blendFactor) * blue * fadingCoefficient;
			colors[5] = colors[13] 	= green * blendFactor 	+ (1 - blendFactor) * red * fadingCoefficient;
			colors[6] = colors[14] 	= blue * blendFactor 	+ fadingCoefficient * ((1 - blendFactor) * green);
		}
		
		// With a lift, the first two vertices' alpha is effectAlpha times lift divided by
		// GLBackgroundView.maxLevel, and the last two vertices keep their previous alpha. Without
		// a lift, the alphas are reset to 0 and 0.6.
		if(lift > 0){
			colors[3] = colors[7] = 0f + ThemedSettings.getInstance().effectAlpha * lift / GLBackgroundView.maxLevel;
		} else {
			colors[3] = colors[7] = 0f;
			colors[15] = colors[11] = 0.6f;
		}
		synchronized (colorBuffer) {
			colorBuffer.clear();
			colorBuffer.put(colors);
			colorBuffer.position(0);
		}
	}
	
	public void setBounds(RectF bounds){
		if(bounds == null) return;
		vertices[0] = bounds.left;
		vertices[1] = bounds.bottom;
		
		vertices[3] = bounds.right;
		vertices[4] = bounds.bottom;
		
		vertices[6] = bounds.left;
		vertices[7] = bounds.top;
		
		vertices[9] = bounds.right;
		vertices[10] = bounds.top;
		synchronized (vertexBuffer) {
			vertexBuffer.clear();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);	
		}
	}
	
	public void draw(GL10 gl){
		// position and lift keep their last updateGradient values; both are 0 if updateGradient
		// was never called.
		if(color != ThemedSettings.getInstance().getActiveColor()) {
			updateGradient(ThemedSettings.getInstance().getActiveColor(), position, lift);
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
   
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
