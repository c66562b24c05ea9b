/*
 * Background thread that turns captured FFT frames into beat callbacks for the processor's
 * listeners. While music plays and is not fading, it locks the processor's fftData, updates the
 * waveform bars and the display buffer, then builds a spectrum and measures how much energy rose
 * in three bands since the previous frame. Each band keeps a rolling history, which is compared
 * with its moving average. After a warm-up, a positive delta near the end of a history fires the
 * matching callbacks. After each processed frame it waits on fftData for up to 100 ms, and new
 * captures or FftProcessor.stop end that wait with notify.
 */
package com.sysatra.lithiumplayer.equalizer;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

import java.util.List;

class FftEffectGenerator extends Thread {
	
	/**
	 * Volatile, so a requestStop from another thread is seen by the loop and the join in
	 * FftProcessor.stop returns.
	 */
	private volatile boolean running;
	/**
	 * Owner of all the frame state; this thread reads and writes its spectra, histories, deltas,
	 * beat flags and frame counter directly while holding the fftData lock.
	 */
	final FftProcessor processor;
	
	public FftEffectGenerator(FftProcessor processor) {
		super();
		this.processor = processor;
		this.setName("fftEffectGenerator");
	}
	
	/**
	 * Only clears the flag, and the loop exits at its next check; FftProcessor.stop also notifies
	 * fftData so a pending wait ends early.
	 */
	public void requestStop() {
		running = false;
		return;
	}
	
	@Override
	public void run() {
		while (running) {
			// If running, create the effect
			if(processor.fftData != null && LithiumMusicService.isPlaying() && ! LithiumMusicService.isFading()) {
				// Holding the fftData monitor keeps onFftDataCapture from copying in a new frame
				// mid-processing, and is required for the wait call below.
				synchronized(processor.fftData) {
					processor.applyWaveform();
					// Spectrum and beat work runs only when effects or the FFT display are
					// enabled, while waveform bars are updated regardless.
					if (ThemedSettings.getInstance().effectIntensity > 0 || ThemedSettings.getInstance().drawFft) {
						processor.applyFftSmoothing();
						
						// Initialize dimension if not done yet
						if (processor.spectrum == null)
							processor.spectrum = new int[processor.fftData.length / 2 - 1];
						// fftData holds 1024 bytes of re/im pairs, so both arrays get 1024/2 - 1 =
						// 511 entries, matching computeSpectrum's loop bound.
						if (processor.prevSpectrum == null)
							processor.prevSpectrum = new int[processor.fftData.length / 2 - 1];
						
						// Compute frequency range data
						processor.spectrum = processor.computeSpectrum(processor.fftData, processor.spectrum);

						// On the first frame, use the current spectrum as the previous one
						if (processor.frameCount == 0)
							System.arraycopy(processor.spectrum, 0, processor.prevSpectrum, 0, processor.spectrum.length);
						
						// compute the band loudness
						processor.lowBandHistory.add(processor.bandEnergy(processor.spectrum, processor.prevSpectrum, 0.00f, processor.lowBandEnd));
						// Band fractions over 511 bins give low bins 1-458, mid bins 459-469 and
						// high bins 470-510.
						processor.midBandHistory.add(processor.bandEnergy(processor.spectrum, processor.prevSpectrum, processor.lowBandEnd, processor.midBandEnd));
						processor.highBandHistory.add(processor.bandEnergy(processor.spectrum, processor.prevSpectrum, processor.midBandEnd, 1));
						
						// Dropping the oldest entry caps each history at historySize (40), so it
						// works as a sliding window.
						if (processor.lowBandHistory.size() > processor.historySize) processor.lowBandHistory.remove(0);
						if (processor.midBandHistory.size() > processor.historySize) processor.midBandHistory.remove(0);
						if (processor.highBandHistory.size() > processor.historySize) processor.highBandHistory.remove(0);

						List<Float> lowAvgEnergy = processor.smoothList(processor.lowBandHistory);
						// Deltas are rebuilt from the whole window each frame, and
						// computeBeatDeltas clears the target list first.
						processor.computeBeatDeltas(processor.lowBandHistory, lowAvgEnergy, processor.lowBandDeltas);
						
						List<Float> midAvgEnergy = processor.smoothList(processor.midBandHistory);
						processor.computeBeatDeltas(processor.midBandHistory, midAvgEnergy, processor.midBandDeltas);
						
						List<Float> highAvgEnergy = processor.smoothList(processor.highBandHistory);
						processor.computeBeatDeltas(processor.highBandHistory, highAvgEnergy, processor.highBandDeltas);

						// Skip the first frames until the history is filled
						if (processor.frameCount++ > processor.historySize && processor.lowBandDeltas.size() > 0
								&& processor.midBandDeltas.size() > 0 && processor.highBandDeltas.size() > 0) {

							// Reads the delta ten entries back from the newest, which is index 30
							// in a full 40-entry window, so its 10-entry moving average has
							// samples on both sides. A positive value marks a beat.
							if (processor.lowBandDeltas.get(Math.max(0, processor.lowBandDeltas.size()-10)) > 0)
								processor.lowBeat = true;
							if (processor.midBandDeltas.get(Math.max(0, processor.midBandDeltas.size()-10)) > 0)
								processor.midBeat = true;
							if (processor.highBandDeltas.get(Math.max(0, processor.highBandDeltas.size()-10)) > 0)
								processor.highBeat = true;

							// The listener list is copy-on-write, so registrations from other
							// threads don't disturb this loop. Only the low pulse is scaled by the
							// effectAlpha setting.
							for (EffectListener l : processor.listeners) {
								if (processor.lowBeat) {
									float pulseValue = processor.lowBandDeltas.get(Math.max(0, processor.lowBandDeltas.size()-10));
									float alpha = ThemedSettings.getInstance().effectAlpha;
									l.onLowBeat(pulseValue * alpha);
								}
								if (processor.midBeat)
									l.onMidBeat(Math.max(0,  processor.midBandDeltas.get(processor.midBandDeltas.size()-10 )));
								if (processor.highBeat)
									l.onHighBeat(processor.highBandDeltas.get(Math.max(0, processor.highBandDeltas.size()-10)));
							}
							
							// Flags are cleared after dispatch, so each frame decides its beats
							// afresh.
							processor.lowBeat = false;
							processor.midBeat = false;
							processor.highBeat = false;
						} else
							processor.frameCount++;

						// Store new data and wait
						System.arraycopy(processor.spectrum, 0, processor.prevSpectrum, 0, processor.spectrum.length);
						try {
							// Waiting releases the fftData lock, and the wait ends on a new
							// capture's notify, on stop, or after 100 ms.
							processor.fftData.wait(100);
						} catch (InterruptedException e) {}
					}
				}
			}
		}
	}
	
	@Override
	public void start() {
		// Set before super.start so that a requestStop issued before the thread first runs is not
		// overwritten.
		running = true;
		super.start();
	}
}
