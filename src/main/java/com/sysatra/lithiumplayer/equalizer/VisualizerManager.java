/*
 * Owns the Android Visualizer on the player's audio session and the static buffers the effects
 * code draws from. Each Visualizer gets a 64-sample capture size, with FftProcessor as its
 * listener for waveform and FFT data. enableVisualizer starts FftProcessor and enables capture,
 * rebuilding the Visualizer if enabling fails. disable stops capture and the processor, and
 * reinitialize rebuilds the Visualizer for the current session while restoring its enabled state.
 * Each of these swallows IllegalStateException.
 */
package com.sysatra.lithiumplayer.equalizer;

import android.annotation.SuppressLint;
import android.media.audiofx.Visualizer;
import android.os.Build;

import com.sysatra.lithiumplayer.services.LithiumMusicService;

public class VisualizerManager {
	/**
	 * Written by FftProcessor.applyFftSmoothing and locked as a monitor; its length sets the
	 * capture size.
	 */
	public static byte[] captureBuffer = new byte[64];
	/**
	 * Per-bar waveform values blended by applyWaveform under this array's lock.
	 */
	public static int[] barValues = new int[64];
	private Visualizer visualizer;
	/**
	 * The player's audio session id, which getAudioSessionId returns; it is read again before each
	 * Visualizer is built.
	 */
	private static int audioSessionId = LithiumMusicService.getAudioSessionId();
	public static VisualizerManager instance = null;
	
	public VisualizerManager() {
		initVisualizer();
	}
	
	public static VisualizerManager getInstance() {
		if (instance == null)
			instance = new VisualizerManager();
		return instance;
	}

	@SuppressLint("NewApi")
	public static void enableVisualizer() {
		audioSessionId = LithiumMusicService.getAudioSessionId();
		try {
			// Acts only when capture is off and music is playing; getInstance builds the manager
			// and its Visualizer on first use.
			if (getInstance() != null && instance.visualizer != null && ! instance.visualizer.getEnabled() && LithiumMusicService.isPlaying()) {
				FftProcessor.getInstance().start();
				// A result of 0 means success. On any other code, the Visualizer is rebuilt and
				// kept disabled while it is configured, because the capture size can only change
				// while disabled.
				boolean enabled = instance.visualizer.setEnabled(true) == 0;
				if (!enabled) {
					instance.visualizer.release();
					instance.visualizer = new Visualizer(audioSessionId);
					if (Build.VERSION.SDK_INT >= 16)
						instance.visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
					instance.visualizer.setEnabled(false);
					instance.visualizer.setCaptureSize(captureBuffer.length);
					// The rate is in milliHertz, so 20000 means 20 captures per second.
					instance.visualizer.setDataCaptureListener(FftProcessor.getInstance(), 20000, true, true);
					instance.visualizer.setEnabled(true);
				}
			}
		} catch (IllegalStateException e) {}
	}

	public static void reinitialize() {
		audioSessionId = LithiumMusicService.getAudioSessionId();
		try {
			if (instance != null && instance.visualizer != null) {
				// Records whether capture was on before release; if so, enableVisualizer turns it
				// back on, and FftProcessor.start does nothing when already running.
				boolean enabled = instance.visualizer.getEnabled();
				if (enabled)
					instance.visualizer.setEnabled(false);
				
				instance.visualizer.release();
				instance.initVisualizer();
				
				if (enabled)
					enableVisualizer();
			}
		} catch (IllegalStateException e) {}
	}

	public static void disable() {
		try {
			// FftProcessor is stopped only when capture was actually enabled.
			if (instance != null && instance.visualizer != null && instance.visualizer.getEnabled()) {
				instance.visualizer.setEnabled(false);
				FftProcessor.getInstance().stop();
			}
		} catch (IllegalStateException e) {}
	}
	
	@SuppressLint("NewApi")
	private void initVisualizer() {
		audioSessionId = LithiumMusicService.getAudioSessionId();
		// The new Visualizer starts disabled, and enableVisualizer turns it on.
		visualizer = new Visualizer(audioSessionId);
		
		if (Build.VERSION.SDK_INT >= 16)
			visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
		visualizer.setCaptureSize(captureBuffer.length);
		visualizer.setDataCaptureListener(FftProcessor.getInstance(), 20000, true, true);
	}
	
	public void addListener(EffectListener listener) {
		FftProcessor.getInstance().addListener(listener);
	}
	
	public void removeListener(EffectListener listener) {
		FftProcessor.getInstance().removeListener(listener);
	}
}
