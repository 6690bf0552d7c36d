/*
 * Captures microphone audio on a separate thread. The thread writes a header with a zero data
 * size, appends little-endian 16-bit samples while the volatile flag stays set, then rewrites the
 * header with the final size. stopRecording clears the flag and joins that thread, so it needs
 * startRecording first.
 */
package com.github.squti.androidwaverecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Stand-in for the WaveRecorder library (not served): records the microphone through
 * android.media.AudioRecord, 16-bit mono PCM at 16 kHz, on its own thread into a WAV file at the
 * given path until stopRecording.
 */
public class WaveRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    private final String filePath;
    private volatile boolean isRecording;
    private Thread thread;

    public WaveRecorder(String filePath) {
        this.filePath = filePath;
    }

    public void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        isRecording = true;
        thread = new Thread(() -> record(audioRecord, bufferSize / 2), "WaveRecorder");
        thread.start();
    }

    /**
     * Returns once the WAV file is complete.
     */
    public void stopRecording() {
        isRecording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record(AudioRecord audioRecord, int samples) {
        try (RandomAccessFile out = new RandomAccessFile(filePath, "rw")) {
            out.setLength(0);
            out.write(header(0));
            short[] buffer = new short[samples];
            ByteBuffer bytes = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, samples);
                if (read > 0) {
                    bytes.clear();
                    bytes.asShortBuffer().put(buffer, 0, read);
                    out.write(bytes.array(), 0, read * 2);
                }
            }
            out.seek(0);
            out.write(header((int) out.length() - HEADER_SIZE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    private static byte[] header(int dataSize) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
