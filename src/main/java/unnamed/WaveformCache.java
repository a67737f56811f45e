package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Waveforms of audio files (peak samples, unsigned bytes centred on 128), made once per path in
 * the background; a WaveDataLoadedEvent tells when one is ready.
 */
public class WaveformCache {

    private static final int POINTS = 2000;
    private static WaveformCache instance;
    private final Map<String, byte[]> waves = new HashMap<>();

    public static synchronized WaveformCache getInstance() {
        if (instance == null) {
            instance = new WaveformCache();
        }
        return instance;
    }

    /** The waveform, or null while it is being made. */
    public synchronized byte[] loadWaveform(final String path) {
        if (path == null) {
            return null;
        }
        if (!waves.containsKey(path)) {
            waves.put(path, null);
            new Thread(() -> {
                byte[] wave = MediaConverter.getWaveform(path, POINTS);
                synchronized (WaveformCache.this) {
                    waves.put(path, wave);
                }
                new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new WaveDataLoadedEvent(path)));
            }).start();
        }
        return waves.get(path);
    }
}
