/*
 * Feeds FftProcessor a capture filled with 100 and runs one smoothing pass, then expects entry 10
 * of the static VisualizerManager.captureBuffer to reach 127, the largest signed byte value.
 * tearDown zeroes that shared buffer so later tests start from silence.
 */
package com.sysatra.lithiumplayer.equalizer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FftProcessorTest {

    @After
    public void tearDown() {
        Arrays.fill(VisualizerManager.captureBuffer, (byte) 0);
    }

    @Test
    public void theLoudestBinsRaiseTheBarsToTheTop() {
        byte[] capture = new byte[VisualizerManager.captureBuffer.length];
        Arrays.fill(capture, (byte) 100);

        // a capture as the Visualizer hands it over, then one frame of the generator thread
        FftProcessor.getInstance().onFftDataCapture(null, capture, 44100000);
        FftProcessor.getInstance().applyFftSmoothing();

        assertEquals(127, VisualizerManager.captureBuffer[10]);
    }
}
