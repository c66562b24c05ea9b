package device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The device's equalizer for Robolectric, in place of Robolectric's own shadow, which knows only the
 * number of bands and of presets: five bands, no system presets, and for each band its level (flat),
 * centre frequency and the level range, as a device answers them.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends DeviceAudioEffect {

    private static final int[] CENTER_FREQ_MILLIHERTZ = { 60000, 230000, 910000, 3600000, 14000000 };

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        int id = param.getInt(0);
        int band = param.limit() >= 8 ? param.getInt(4) : 0;
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (id) {
            case Equalizer.PARAM_NUM_BANDS:
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) CENTER_FREQ_MILLIHERTZ.length);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                value.putInt(CENTER_FREQ_MILLIHERTZ[band % CENTER_FREQ_MILLIHERTZ.length]);
                break;
            default:
                return Optional.empty();
        }
        value.rewind();
        return Optional.of(value);
    }
}
