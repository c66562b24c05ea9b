/*
 * Singleton that receives Visualizer captures and holds all the state the generator thread works
 * on. onFftDataCapture copies each FFT frame into fftData and wakes the waiting
 * FftEffectGenerator, while onWaveFormDataCapture only stores waveform bytes. The helpers turn raw
 * bytes into a log-magnitude spectrum, band energies, smoothed histories and beat deltas, and two
 * of them write display data into VisualizerManager's static captureBuffer and barValues. start
 * clears counters and histories and launches a new generator thread, and stop wakes that thread
 * and joins it.
 */
package com.sysatra.lithiumplayer.equalizer;

import android.media.audiofx.Visualizer;

import com.sysatra.lithiumplayer.ThemedSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FftProcessor implements Visualizer.OnDataCaptureListener {
	
	private static FftProcessor self;
	
	///// SETTINGS
	private final int smoothingRadius = 10;
	/**
	 * Length of each band history; the generator also holds back beats until frameCount passes
	 * this value.
	 */
	final int historySize = 40;
	private final float gainFactor = 1.65f;
	/**
	 * Fractions of the spectrum length where the low band and the mid band end, as used by
	 * bandEnergy.
	 */
	final float lowBandEnd = 0.90f;
	final float midBandEnd = 0.92f;
	
	///// HELPER VARS
	private int magnitude;
	/**
	 * A new thread is created on each start, and stop joins the current one.
	 */
	private FftEffectGenerator generatorThread;
	
	// FFT DATA
	byte[] fftData = new byte[1024];
	private byte[] fftCurve;
	/**
	 * Filled by onWaveFormDataCapture and averaged into bars by applyWaveform.
	 */
	private byte[] waveformData = new byte[1024];
	int[] spectrum;
	int[] prevSpectrum;
	
	// BEAT HISTORY
	List<Float> lowBandHistory = new ArrayList<Float>();
	List<Float> midBandHistory = new ArrayList<Float>();
	List<Float> highBandHistory = new ArrayList<Float>();
	/**
	 * Rebuilt every frame by computeBeatDeltas, with one entry per history entry.
	 */
	List<Float> lowBandDeltas = new ArrayList<Float>();
	List<Float> midBandDeltas = new ArrayList<Float>();
	List<Float> highBandDeltas = new ArrayList<Float>();
	
	// BOOLEANS
	private boolean running = false;
	boolean lowBeat;
	boolean midBeat;
	boolean highBeat;
	
	// COUNTERS
	int frameCount = 0;
	private int cursor;
	
	// LISTENERS
	List<EffectListener> listeners = new CopyOnWriteArrayList<EffectListener>();
	
	public FftProcessor() {
		lowBeat = false;
		midBeat = false;
		highBeat = false;
		
		// Sized to captureBuffer (64 bytes) because applyFftSmoothing indexes it by captureBuffer
		// positions.
		smoothedFft = new byte[VisualizerManager.captureBuffer.length];
		fftCurve = new byte[128];
		for (int i=0; i<fftCurve.length; i++) {
			// Square-root curve indexed by absolute byte value, 0..127; from index 64 on it is held
			// at 127, the largest byte, and entries 0..4 are forced to zero.
			fftCurve[i] = (byte) Math.min(127, 128 * Math.pow(i / 64f, .5));
			// For example, i=16 yields 128*0.5 = 64, i=32 yields about 90, and i=64 gives 128,
			// which is clamped to 127.
			if (i<5) fftCurve[i] = 0;
		}
	}
	
	/**
	 * Sums the positive differences between the current and the previous spectrum
	 * inside the given part of the spectrum.
	 */
	final float bandEnergy(int[] current, int[] prev, float startPercent, float endPercent) {
		// Bin bounds are truncated fractions of the array length, the start is at least 1, and the
		// end is exclusive. Only rises count: current 50 against previous 30 adds 20, while 30
		// against 50 adds 0.
		int startBin = Math.max(1, (int) (current.length * startPercent));
		int endBin = (int) (current.length * endPercent);
		float bandLoudness = 0;
		for (int i=startBin; i<endBin; i++) {
			float diff = (current[i] - prev[i]);
			if (diff < 0) diff = 0;
			bandLoudness += diff;
		}

		return bandLoudness;
	}
	
	/**
	 * @return FftProcessor singleton instance
	 */
	public static FftProcessor getInstance() {
		// The first call creates the instance, with no locking.
		if(FftProcessor.self == null) {
			FftProcessor.self = new FftProcessor();
		}
		return FftProcessor.self;
	}
	
	/**
	 * Moving average over the list, scaled by the gain factor.
	 */
	List<Float> smoothList(List<Float> list) {
		List<Float> ret = new ArrayList<Float>();
		
		if (list != null) {
			synchronized (list) {
				for (int i=0; i<list.size(); i++) {
					int startIndex = Math.max(0, i-smoothingRadius);
					int endIndex = Math.min(list.size() - 1, i + smoothingRadius);
					
					float avg = 0;
					for (int k = startIndex; k <= endIndex; k++) {
						avg += list.get(k);
					}
					// A window's entry count is endIndex-startIndex+1, but the sum is divided by
					// endIndex-startIndex. A full 21-entry window of 1.0s therefore gives
					// 21/20*1.65 = 1.7325.
					avg = ((avg / (endIndex - startIndex)) * gainFactor);
					
					ret.add(avg);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Converts the raw FFT bytes (real/imaginary pairs) into scaled magnitudes.
	 */
	final int[] computeSpectrum(byte[] fftData, int[] spectrum) {
		// Reads fftData as consecutive re/im byte pairs, and the target array needs at least
		// length/2 - 1 entries. For re=3 and im=4 the power is 25, 10*log10 gives 13.97, which
		// truncates to 13, and times 8 gives 104. A zero pair yields negative infinity, which the
		// int cast turns into Integer.MIN_VALUE, and times 8 that wraps to 0.
		for (int i = 0; i < fftData.length / 2 - 1; i++) {
			byte re = fftData[2 * i];
			byte im = fftData[2 * i + 1];
			magnitude = (re * re + im * im);
			magnitude = (int) (10 * Math.log10(magnitude));
			magnitude = Math.round(magnitude * 8);
			try { 
				spectrum[i] = magnitude;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return spectrum;
	}

	private byte[] smoothedFft;
	/**
	 * First pass is a peak hold: each entry keeps the larger of its old value and the curve-mapped
	 * magnitude of the new byte, where min(127) keeps abs(-128) = 128 inside the curve. Second
	 * pass averages each entry with its two neighbours, reading from smoothedFft so values already
	 * rewritten aren't fed back in.
	 */
	final void applyFftSmoothing() {
		if (VisualizerManager.captureBuffer != null)
		synchronized (VisualizerManager.captureBuffer) {
			for (cursor = 0; cursor < Math.min(VisualizerManager.captureBuffer.length, fftData.length); cursor++) {
				smoothedFft[cursor] = (byte) Math.max(VisualizerManager.captureBuffer[cursor], fftCurve[Math.min(127, Math.abs(fftData[cursor]))]);
				VisualizerManager.captureBuffer[cursor] = smoothedFft[cursor];
			}
			
			for (cursor = 1; cursor < VisualizerManager.captureBuffer.length-1; cursor++) {
				VisualizerManager.captureBuffer[cursor] = (byte) ((smoothedFft[cursor] + smoothedFft[cursor-1] + smoothedFft[cursor + 1]) / 3);
			}
			
			// The end entries lack two neighbours: the first is zeroed and the last is the mean of
			// the last two smoothed values.
			VisualizerManager.captureBuffer[0] = 0;
			VisualizerManager.captureBuffer[VisualizerManager.captureBuffer.length-1] = (byte) ((smoothedFft[VisualizerManager.captureBuffer.length-1] + smoothedFft[VisualizerManager.captureBuffer.length-2]) >> 1);
		}
	}
	
	final void applyWaveform() {
		// Does nothing before start or after stop. divisionStep is 1024/64 = 16, so each bar
		// averages the 16 waveform bytes centred on cursor*16, with negative indexes clamped to 0.
		// New and old values are blended, so old 10 with new 20 gives (30+10)/2.5 = 16.
		if(running && VisualizerManager.barValues != null && ThemedSettings.getInstance().drawWaveform) {
			synchronized (VisualizerManager.barValues) {
				int divisionStep = Math.min(waveformData.length / VisualizerManager.captureBuffer.length, 16);
				for (cursor=0; cursor<VisualizerManager.captureBuffer.length; cursor++) {
					int newValue = 0;
					for (int j=(cursor*divisionStep) - (divisionStep/2); j<(cursor*divisionStep) + (divisionStep/2); j++) {
						newValue += waveformData[Math.max(0, j)];
					}
					newValue /= divisionStep;
					VisualizerManager.barValues[cursor] = (int) ((newValue * 1.5f) + VisualizerManager.barValues[cursor]);
					VisualizerManager.barValues[cursor] /= 2.5f;
				}
			}
		}
	}
	
	public void addListener(EffectListener listener) {
		// Skips null and equal duplicates, so double registration still gives one callback per
		// beat.
		if(listener != null && ! listeners.contains(listener)) {
			listeners.add(listener);
		}
		return;
	}

	public void removeListener(EffectListener listener) {
		if (listener != null && listeners.size() != 0) {
			listeners.remove(listener);
		}
		return;
	}
	
	/**
	 * avgEnergy must be at least as long as old, which smoothList's output always is. At or above
	 * average, the delta is value/average - 0.5, so 3 over 2 gives 1.0; below average it is 0.
	 * With a positive average, every nonzero delta is at least 0.5.
	 */
	public void computeBeatDeltas(List<Float> old, List<Float> avgEnergy, List<Float> deltasList) {
		deltasList.clear();
		for (int i=0; i<old.size(); i++) {
			if (old.get(i) >= avgEnergy.get(i))
				deltasList.add((old.get(i) / avgEnergy.get(i)) - 0.5f);
			else deltasList.add(0f);
		}
	}
	
	/**
	 * Does nothing while already running. Histories and frameCount are cleared so the new thread
	 * runs a fresh warm-up.
	 */
	public void start() {
		if (! running) {
			running = true;
			frameCount = 0;
			
			lowBandHistory.clear();
			midBandHistory.clear();
			highBandHistory.clear();
			
			generatorThread = new FftEffectGenerator(this);
			generatorThread.start();
		}
	}
	
	public void stop() {
		if (running) {
			running = false;
			boolean retry = true;
			// The flag is cleared first, then the notify wakes a generator blocked in its wait, so
			// join returns promptly. Interrupts are ignored until join completes.
			generatorThread.requestStop();
			
			if (fftData != null) {
				synchronized (fftData) {
					fftData.notify();
				}
			}
			
			while (retry) {
				try {
					generatorThread.join();
					retry = false;
				} catch (InterruptedException e) {}
			}
			// Cleared once the generator thread has ended, so no frame is using them.
			lowBandHistory.clear();
			midBandHistory.clear();
			highBandHistory.clear();
		}
	}
	
	public void reset() {
		// The next frame is then treated as the first, copied into prevSpectrum, and followed by
		// the warm-up again.
		frameCount = 0; // reset frame counter
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
		if (fftData != null) {
			synchronized (fftData) {
				// The copy happens under the lock the generator holds while processing, so it
				// never sees a half-written frame. Only the first bytes.length entries change.
				System.arraycopy(bytes, 0, fftData, 0, bytes.length);
				fftData.notify();
			}
		}
		return;
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
		if (bytes != null) {
			synchronized (bytes) {
				// Entries past bytes.length keep their earlier values.
				System.arraycopy(bytes, 0, waveformData, 0, bytes.length);
			}
		}
		return;
	}
}
