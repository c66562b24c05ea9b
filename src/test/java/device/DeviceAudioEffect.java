package device;

import android.media.audiofx.AudioEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * The device's audio effects (bass boost, loudness) for Robolectric: a parameter that was never set
 * reads as zero in the size the caller asks for, as a device's default strength and gain do.
 * Robolectric's own shadow always writes four bytes, which a two-byte value (a short) can't hold.
 */
@Implements(AudioEffect.class)
public class DeviceAudioEffect extends ShadowAudioEffect {

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (value.length >= 4) {
            return super.native_getParameter(psize, param, vsize, value);
        }
        byte[] wide = new byte[4];
        int size = Math.min(super.native_getParameter(psize, param, 4, wide), value.length);
        System.arraycopy(wide, 0, value, 0, size);
        return size;
    }
}
