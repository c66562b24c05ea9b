package device;

import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * The device's audio effects (bass boost, loudness) for Robolectric: a parameter that was never set
 * reads as zero in the size the caller asks for, as a device's default strength and gain do.
 * Robolectric's own shadow always writes four bytes, which a two-byte value (a short) can't hold.
 * Each effect knows its audio session and is listed in {@link #getAudioEffects()} until released.
 */
@Implements(AudioEffect.class)
public class DeviceAudioEffect extends ShadowAudioEffect {

    /** The effect's setup in the form of SDK 35, which Robolectric's shadow doesn't know. */
    @Implementation
    protected int native_setup(Object audioEffectThis, String type, String uuid, int priority, int audioSession,
            int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
        // The device type, address, attribution source and probe flag are dropped; only the older
        // argument set is passed on.
        return super.native_setup(audioEffectThis, type, uuid, priority, audioSession, id, desc, null);
    }

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (value.length >= 4) {
            return super.native_getParameter(psize, param, vsize, value);
        }
        byte[] wide = new byte[4];
        // A short is read as four bytes and its first value.length bytes are copied: 2 for a
        // short. The copied size is returned.
        int size = Math.min(super.native_getParameter(psize, param, 4, wide), value.length);
        System.arraycopy(wide, 0, value, 0, size);
        return size;
    }
}
