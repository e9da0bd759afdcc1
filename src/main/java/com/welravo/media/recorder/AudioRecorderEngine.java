package com.welravo.media.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.welravo.opus.codec.OpusConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a 16-bit mono PCM WAV file (16 kHz, voice) through Android's
 * AudioRecord, which a thread of its own reads while recording. Used as: getInstance(),
 * setOutputFile, prepare, start, then stop (or pause first) and release; a released engine is
 * replaced by the next getInstance().
 */
public final class AudioRecorderEngine {

    public enum RecordState {
        IDLE, READY, RECORDING, PAUSED, STOPPED, ERROR
    }

    private static final String TAG = "AudioRecorderEngine";
    private static final int SAMPLE_RATE = 16000;
    private static AudioRecorderEngine instance;

    public volatile RecordState state = RecordState.IDLE;
    private String outputFile;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private Thread reader;
    private int bufferSize;

    private AudioRecorderEngine() {
    }

    /** The engine in use, or a new one once it was released. */
    public static synchronized AudioRecorderEngine getInstance() {
        if (instance == null) {
            instance = new AudioRecorderEngine();
        }
        return instance;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    /** Opens the microphone and the output file (its WAV header is filled in on stop). */
    public void prepare() throws IOException {
        if (state != RecordState.IDLE || outputFile == null) {
            throw new IllegalStateException("prepare in state " + state + " with file " + outputFile);
        }
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            state = RecordState.ERROR;
            throw new IOException("the microphone cannot be opened");
        }
        file = new RandomAccessFile(outputFile, "rw");
        file.setLength(0);
        file.write(new byte[44]);
        state = RecordState.READY;
    }

    public void start() {
        if (state != RecordState.READY) {
            throw new IllegalStateException("start in state " + state);
        }
        audioRecord.startRecording();
        state = RecordState.RECORDING;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (state == RecordState.RECORDING) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        Log.w(TAG, "microphone error " + read);
                        state = RecordState.ERROR;
                    }
                    try {
                        if (read > 0 && state == RecordState.RECORDING) {
                            file.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "cannot write " + outputFile, e);
                        state = RecordState.ERROR;
                    }
                }
            }
        }, TAG);
        reader.start();
    }

    /** Stops taking sound; the file so far is kept for stop. */
    public void pause() {
        if (state == RecordState.RECORDING) {
            state = RecordState.PAUSED;
            joinReader();
            audioRecord.stop();
        }
    }

    /** Ends the recording and completes the WAV file. */
    public void stop() {
        pause();
        if (file != null && (state == RecordState.PAUSED || state == RecordState.ERROR)) {
            try {
                int dataLength = (int) file.length() - 44;
                file.seek(0);
                ByteArrayOutputStream header = new ByteArrayOutputStream(44);
                OpusConverter.writeWavHeader(header, SAMPLE_RATE, 1, dataLength);
                file.write(header.toByteArray());
            } catch (IOException e) {
                Log.w(TAG, "cannot complete " + outputFile, e);
            }
            closeFile();
            state = RecordState.STOPPED;
        }
    }

    /** Back to a fresh engine's state, without a file. */
    public void reset() {
        stop();
        closeFile();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        outputFile = null;
        state = RecordState.IDLE;
    }

    /** Lets the microphone go; the next getInstance() makes a new engine. */
    public void release() {
        reset();
        state = RecordState.STOPPED;
        synchronized (AudioRecorderEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void joinReader() {
        if (reader != null && reader != Thread.currentThread()) {
            try {
                reader.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reader = null;
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                Log.w(TAG, "cannot close " + outputFile, e);
            }
            file = null;
        }
    }
}
