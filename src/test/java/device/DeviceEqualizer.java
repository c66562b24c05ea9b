package device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The device's equalizer for Robolectric, in place of Robolectric's own shadow, which knows only the
 * number of bands and of presets: five bands, three system presets (name and band levels; using one
 * sets the bands to its levels), and for each band its level (flat), centre frequency and the level
 * range, as a device answers them.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends DeviceAudioEffect {

    /**
     * In millihertz: 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz.
     */
    private static final int[] CENTER_FREQ_MILLIHERTZ = { 60000, 230000, 910000, 3600000, 14000000 };

    /** The system presets' names and their band levels in millibel, band by band. */
    public static final String[] PRESET_NAMES = { "Normal", "Classical", "Rock" };
    /**
     * Row is the preset index, column is the band.
     */
    public static final short[][] PRESET_LEVELS = {
            { 300, 0, 0, 0, 300 },
            { 500, 300, -200, 400, 400 },
            { 500, 300, -100, 300, 500 } };

    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        // The band levels follow the preset only when the shadow accepted the preset. A preset
        // index above 2 throws ArrayIndexOutOfBoundsException here.
        if (status == 0 && p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < CENTER_FREQ_MILLIHERTZ.length; band++) {
                // A band parameter is two native-order ints, the id then the band, so 8 bytes; its
                // level is a 2-byte short.
                byte[] bandParam = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
                        .putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                byte[] level = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder())
                        .putShort(PRESET_LEVELS[preset][band]).array();
                super.native_setParameter(8, bandParam, 2, level);
            }
        }
        return status;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // duplicate() keeps the caller's buffer position unchanged.
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        int id = param.getInt(0);
        // The second int is the band, or the preset for a preset name. A one-int parameter reads
        // it as 0.
        int band = param.limit() >= 8 ? param.getInt(4) : 0;
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (id) {
            case Equalizer.PARAM_NUM_BANDS:
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) CENTER_FREQ_MILLIHERTZ.length);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) PRESET_NAMES.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                byte[] name = PRESET_NAMES[band].getBytes(StandardCharsets.ISO_8859_1);
                // ISO-8859-1 gives one byte per character, plus one zero byte to end the name.
                value = ByteBuffer.allocate(name.length + 1).put(name);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                // Minimum then maximum, in millibel: -15 dB to +15 dB.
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
        // The puts left the position at the end, so it is rewound for reading from the start.
        value.rewind();
        return Optional.of(value);
    }
}
