/*
 * Checks the GL background and its drawing parts by recording GL calls. gl is a dynamic proxy for
 * GL10 that logs every call's name and arguments, answers glGenTextures with the names 1, 2, 3 and
 * on, and returns null from every call. Tests draw through an ImageRenderer built on the sprite
 * textures, or draw a part directly. They then filter the log by method name and read vertex
 * arrays, colour arrays or bound texture names. Tests that set static scrub or visualiser state
 * leave the reset to tearDown, and settle() waits for the renderer's update to end before a frame
 * is read.
 */
package com.sysatra.lithiumplayer.views.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.glsprite.render.ImageRenderer;
import com.sysatra.lithiumplayer.MainScreen;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.equalizer.VisualizerManager;
import com.sysatra.lithiumplayer.views.PlayerInterface;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the GL background computes from the pager offset, the beat energy and the visualiser data,
 * read from the calls it makes on a GL that records them (a GL surface never exists here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class BackgroundRendererTest {

    /**
     * With glGenTextures answering 1, 2, 3 in order, the sprite test expects texture 2 for the
     * right arrow and texture 3 for the blob.
     */
    private static final int[] TEXTURES = { R.drawable.seek_arrow_left, R.drawable.seek_arrow_right, R.drawable.blob };

    /** One GL call: its name and arguments, with float buffers copied as they were then. */
    private final List<Object[]> calls = new ArrayList<Object[]>();
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
            (proxy, method, args) -> {
                // Slot 0 holds the method name and the arguments follow, so argument k of a call
                // sits at index k + 1; for glColorPointer(size, type, stride, pointer), the array
                // is at index 4.
                Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                call[0] = method.getName();
                for (int i = 1; i < call.length; i++) {
                    Object arg = args[i - 1];
                    if (arg instanceof FloatBuffer) {
                        // Each float buffer is copied whole, from position 0 to capacity, through
                        // a duplicate, so the caller's buffer position stays where it was.
                        FloatBuffer buffer = ((FloatBuffer) arg).duplicate();
                        float[] copy = new float[buffer.capacity()];
                        buffer.position(0);
                        buffer.get(copy);
                        arg = copy;
                    }
                    call[i] = arg;
                }
                // glGenTextures(n, textures, offset) fills the first n slots with 1 to n, ignoring
                // the offset, so texture names are predictable.
                if (method.getName().equals("glGenTextures")) {
                    int[] names = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        names[i] = i + 1;
                    }
                }
                calls.add(call);
                return null;
            });

    private MainScreen screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.close();
        }
        // These statics outlive a single test, so they are set back to zero for the next one.
        PlayerInterface.scrubFraction = 0f;
        Arrays.fill(VisualizerManager.captureBuffer, (byte) 0);
        Arrays.fill(VisualizerManager.barValues, 0);
    }

    private List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /** Draws one frame through the sprite renderer, as the GL thread does; returns its calls. */
    private void frame(ImageRenderer images) {
        // The log is cleared first, so afterwards it holds only this frame's calls.
        calls.clear();
        images.onDrawFrame(gl);
    }

    private ImageRenderer images(BackgroundRenderer renderer) {
        // Prepares the sprite renderer as a GL surface would: it is created first, then sized to
        // 360 by 740.
        ImageRenderer images = new ImageRenderer(RuntimeEnvironment.getApplication(), TEXTURES, renderer);
        images.onSurfaceCreated(gl, null);
        images.onSurfaceChanged(gl, 360, 740);
        return images;
    }

    /** The background's colours: the first colour array a frame hands to GL, four RGBA vertices. */
    private float[] gradient() {
        // In the colour array, c[0..3] is the first vertex's RGBA, c[4..7] the second's, and so
        // on.
        return (float[]) calls("glColorPointer").get(0)[4];
    }

    private void settle(BackgroundRenderer renderer) throws InterruptedException {
        // Waits at most 200 rounds of 10 ms, about 2 seconds, for updating to clear, idling the
        // main looper each round.
        for (int i = 0; i < 200 && renderer.updating; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theGradientTurnsWithThePagerAndGlowsOnABeat() throws Exception {
        screen = MainScreen.start();
        GLBackgroundView view = (GLBackgroundView) screen.activity.findViewById(R.id.backGroundView);
        BackgroundRenderer renderer = view.renderer;
        ImageRenderer images = images(renderer);
        float effect = ThemedSettings.getInstance().effectAlpha;

        // library page: the left edge takes the theme colour's channels rotated, faded by 0.7
        settle(renderer);
        frame(images);
        float[] c = gradient();
        // The first vertex takes the second's channels rotated: its red is the second's green
        // times 0.7, its green the blue times 0.7 and its blue the red times 0.7, while the third
        // vertex's alpha is 0.6.
        assertEquals(c[5] * 0.7f, c[0], 0.01f);
        assertEquals(c[6] * 0.7f, c[1], 0.01f);
        assertEquals(c[4] * 0.7f, c[2], 0.01f);
        assertEquals(0.6f, c[11], 0f);

        // player page: both edges in the theme colour
        screen.activity.findViewById(R.id.tabPlayer).performClick();
        screen.frames(800);
        settle(renderer);
        // After settling and a refresh request, the first vertex must equal the second in red,
        // green and blue, and its blue must be the active colour's blue over 255.
        renderer.requestRefresh(1);
        frame(images);
        c = gradient();
        assertEquals(c[4], c[0], 0f);
        assertEquals(c[5], c[1], 0f);
        assertEquals(c[6], c[2], 0f);
        assertEquals(Color.blue(ThemedSettings.getInstance().getActiveColor()) / 255f, c[2], 0.01f);

        // a full low beat lifts the bottom edge's alpha to the effect level, fading frame by frame
        // over maxLevel frames
        view.onLowBeat(1f);
        // onLowBeat(1) sets the first vertex's alpha to effectAlpha, and each later frame removes
        // one fifteenth of it: 14/15 on the second frame and 1/15 on the fifteenth, while the
        // fourth vertex's alpha stays 0.6.
        frame(images);
        assertEquals(effect, gradient()[3], 0.001f);
        frame(images);
        assertEquals(effect * 14 / 15, gradient()[3], 0.001f);
        for (int i = 0; i < 13; i++) {
            frame(images);
        }
        assertEquals(effect * 1 / 15, gradient()[3], 0.001f);
        assertEquals(0.6f, gradient()[15], 0f);
    }

    @Test
    public void scrubArrowsAndBeatBlobsAreDrawnWithTheSpriteTextures() {
        // Built directly, with no activity, and then resized with the application context.
        BackgroundRenderer renderer = new BackgroundRenderer(360, 740);
        renderer.resize(RuntimeEnvironment.getApplication(), 360, 740, 0);
        ImageRenderer images = images(renderer);

        // With a scrub fraction of 0.3 and every capture byte at 100, the frame is expected to
        // bind seven right arrows and then sixty blob textures.
        PlayerInterface.scrubFraction = 0.3f;
        Arrays.fill(VisualizerManager.captureBuffer, (byte) 100);
        frame(images);

        List<Object> bound = new ArrayList<Object>();
        for (Object[] call : calls("glBindTexture")) {
            bound.add(call[2]);
        }
        // seven right arrows (texture 2), then the 6 x 10 blob grid (texture 3)
        assertEquals(67, bound.size());
        assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2, 2), bound.subList(0, 7));
        assertTrue(bound.subList(7, 67).stream().allMatch(name -> name.equals(3)));
        // There is one draw for each bound texture, plus one more glDrawArrays call, 68 in all.
        assertEquals(67, calls("glDrawArrays").size() - 1);
    }

    @Test
    public void theWaveformIsAMirroredLineRisingTowardsTheMiddle() {
        // The vertex checks below give this line a baseline y of 100 and a width of 320.
        WaveformLine line = new WaveformLine(0, 0, 100, 320);
        int[] samples = new int[64];
        Arrays.fill(samples, 64);
        line.setSamples(samples);
        line.draw(gl);

        float[] v = (float[]) calls("glVertexPointer").get(0)[4];
        // Three floats per vertex and one vertex per sample: 64 samples give 192 floats.
        assertEquals(64 * 3, v.length);
        assertEquals(0f, v[0], 0f);
        assertEquals(100f, v[1], 0f);
        // Vertex k and vertex 63 - k mirror each other about x = 160 at the same y, and y climbs
        // one pixel per step towards the middle; for k = 16 both sit at y 116.
        for (int k = 0; k < 32; k++) {
            int mirror = 63 - k;
            assertEquals(320f - v[k * 3], v[mirror * 3], 0.001f);
            assertEquals(v[k * 3 + 1], v[mirror * 3 + 1], 0f);
            assertEquals(100f + 32f * k / 32, v[k * 3 + 1], 0.001f);
        }
        // The whole line is drawn in one GL_LINE_STRIP call over all 64 vertices.
        assertEquals(Arrays.asList("glDrawArrays", GL10.GL_LINE_STRIP, 0, 64),
                Arrays.asList(calls("glDrawArrays").get(0)));
    }

    @Test
    public void theWaveformGrowsWhenMoreSamplesCome() {
        WaveformLine line = new WaveformLine(0, 0, 100, 320);
        line.setSamples(new int[10]);
        // After 10 and then 15 samples, the strip is expected to cover 30 vertices, following the
        // latest array rather than the first.
        line.setSamples(new int[15]);
        line.draw(gl);
        assertEquals(Arrays.asList("glDrawArrays", GL10.GL_LINE_STRIP, 0, 30),
                Arrays.asList(calls("glDrawArrays").get(0)));
    }

    @Test
    public void theBackgroundCanBeTakenOffTheScreenAndPutBack() throws Exception {
        screen = MainScreen.start();
        View view = screen.activity.findViewById(R.id.backGroundView);
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        // Removing the view and adding it back at the same index detaches and reattaches it;
        // idling the looper lets posted work run before the attach check.
        parent.removeView(view);
        parent.addView(view, index);
        ShadowLooper.idleMainLooper();
        assertTrue(view.isAttachedToWindow());
    }

    @Test
    public void barsFollowTheSpectrumMirroredAboutTheMiddle() {
        // The checks below give these bars a baseline y of 400 and a width of 320.
        BarVisualizer bars = new BarVisualizer(0, 0, 400, 320, 1024);
        byte[] fft = new byte[64];
        // Only the even bytes get the values 1 to 32 and the odd bytes stay 0; bar i is expected
        // to be i + 1 high.
        for (int i = 0; i < 32; i++) {
            fft[i * 2] = (byte) (i + 1);
        }
        bars.updateBars(fft);
        bars.draw(gl);

        List<Object[]> quads = calls("glVertexPointer");
        assertEquals(32, quads.size());
        for (int i = 0; i < 16; i++) {
            // vertices: bottom-left, bottom-right, top-left, top-right
            float[] q = (float[]) quads.get(i)[4];
            // Bar i spans x from 10i + 2 to 10i + 8, a 6 px bar in a 10 px slot, reaching i + 1
            // either side of y 400, and bar 31 - i mirrors it about x = 160; for i = 3 that is x
            // 32 to 38 and y 396 to 404, with the mirror at x 282 to 288.
            assertEquals(10 * i + 2, q[0], 0.001f);
            assertEquals(10 * i + 8, q[3], 0.001f);
            assertEquals(400 + (i + 1), q[1], 0.001f);
            assertEquals(400 - (i + 1), q[7], 0.001f);
            float[] m = (float[]) quads.get(31 - i)[4];
            assertEquals(320 - q[3], m[0], 0.001f);
            assertEquals(320 - q[0], m[3], 0.001f);
            assertEquals(q[7], m[7], 0f);
        }
    }
}
