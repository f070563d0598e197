/*
 * Samples the microphone at 8 kHz, 16-bit mono, on a background thread and publishes a loudness
 * figure that any thread can read through the static getVolume. start launches the thread once,
 * and a second call while recording returns at once. When recording fails, the flag and the volume
 * drop back to 0, so start may be called again after that.
 */
package com.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records from the microphone and keeps the current volume in decibels; 0 while it does not record.
 */
public class AudioSensor {
    private static final String TAG = "AudioSensor";
    private static final int SAMPLE_RATE = 8000;
    private static AudioSensor _instance = null;
    private static volatile int volume = 0;
    private volatile boolean recording = false;

    public static AudioSensor getInstance() {
        if (_instance == null) {
            _instance = new AudioSensor();
        }
        return _instance;
    }

    public static int getVolume() {
        return volume;
    }

    public void start() {
        if (recording) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize];
                try {
                    record.startRecording();
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            // A read of zero or a negative error code carries no samples, so it is
                            // skipped.
                            continue;
                        }
                        double sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += buffer[i] * buffer[i];
                        }
                        // Decibels of the mean square sample: a mean square of 1000 gives 10 ×
                        // log10(1000) = 30. A silent buffer gives 0 rather than the log of 0.
                        volume = sum == 0 ? 0 : (int) (10 * Math.log10(sum / read));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "recording failed", e);
                } finally {
                    recording = false;
                    volume = 0;
                    record.release();
                }
            }
        }).start();
    }
}
