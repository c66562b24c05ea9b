/*
 * Holds up to 32 rectangles that updateBars fills from a byte FFT array. The bars are mirrored
 * about the horizontal centre, and each extends equally above and below a baseline. draw renders
 * them through one shared gradient quad in the active theme color. Both methods lock the bars
 * array, so an update and a draw never interleave on the same rectangles.
 */
package com.sysatra.lithiumplayer.views.background;

import android.graphics.Color;
import android.graphics.RectF;

import com.sysatra.lithiumplayer.ThemedSettings;

import javax.microedition.khronos.opengles.GL10;

public class BarVisualizer {
	
	private RectF[] bars;
	private int barCount;
	int stride = 1;
	int index;
	private GradientQuad mesh;
	private final int capacity = 32;
	protected int color = 0x00000000;
	protected float alpha = 1.0f;

	float heightScale = 1.0f;
	
	private float left;
	private float baseline;
	private float right;
	float barWidth;
	float cursorX;

	public BarVisualizer(int color, float left, float baseline, float right, float height) {
		barCount = capacity;
		mesh = new GradientQuad();
		setColor(color);
		this.left = left;
		this.baseline = baseline;
		bars = new RectF[capacity];
		for (int i = 0; i < bars.length; i++) {
			bars[i] = new RectF();
		}
		this.right = right;
		
		// Converts a byte value to pixels. An area 512 pixels tall gives 0.5, so a value of 100
		// reaches 50 pixels each side of the baseline.
		heightScale = height / 1024.0f;
		
	}

	/**
	 * Assign a color to the bars
	 */
	public void setColor(int color) {
		setColorWithAlpha(color, Color.alpha(color) / 255.0f);
	}

	/**
	 * Assign a color to the bars, and store the given transparency
	 */
	public void setColorWithAlpha(int color, float alpha) {
		// Unchanged colors are ignored, so alpha is stored only on a real change.
		if (this.color != color) {
			mesh.setColor(color);
			this.color = color;
			this.alpha = alpha;
		}
	}

	/**
	 * Render the bars to this surface, following the active theme color.
	 */
	public void draw(GL10 gl) {
		// Follows theme color changes at draw time.
		if(color != ThemedSettings.getInstance().getActiveColor()){
			setColor(ThemedSettings.getInstance().getActiveColor());
		}
		synchronized (bars) {
			for(index = 0; index<barCount; index++){
				mesh.setBounds(bars[index]);
				mesh.draw(gl);
			}
		}
	}

	public void updateBars(byte[] fft) {
		synchronized (bars) {
			if (fft != null) {
				
				// At most capacity bars; a 64-entry array gives 32 bars with stride 2, sampling
				// entries 0, 2, 4 and so on.
				barCount = Math.min(fft.length, capacity);
				stride = Math.max(1, fft.length / barCount);
				barWidth = (right - left)/barCount;
				cursorX = left; 
				// Only the left half is computed; each bar is copied into the slot counted from
				// the right end, so with 32 bars index 0 also fills slot 31. With an odd count the
				// middle slot keeps its previous rectangle.
				for (index = 0; index < barCount >> 1; index++) {
					bars[index].set(
							cursorX + 2, 
							baseline - (heightScale * fft[index * stride]),
							cursorX + barWidth - 2,
							baseline + (heightScale * fft[index * stride])
					);
					// Reflects x across the span: right minus an edge plus left maps the bar's
					// right edge onto the mirrored bar's left edge.
					bars[barCount-(index+1)].set(
							right - bars[index].right + left, 
							bars[index].top,
							right - bars[index].left + left,
							bars[index].bottom
					);
					cursorX += barWidth;
				}
			}
		}
	}

}
