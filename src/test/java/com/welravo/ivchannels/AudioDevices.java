package com.welravo.ivchannels;

import com.welravo.opus.codec.OpusConverter;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device's sound under Robolectric: a microphone that hears a 440 Hz tone as fast as time
 * passes, and voice clips (WAV files and their Opus form) that a speaker plays for their length.
 */
public final class AudioDevices {

    private AudioDevices() {
    }

    /** Feeds AudioRecord a tone (16-bit PCM, 16 kHz mono), a read taking as long as its sound lasts. */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    /** Lets MediaPlayer play the file at path as a clip of ms milliseconds. */
    public static void playable(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** A tone of ms milliseconds in the Opus form that is uploaded. */
    public static byte[] opusClip(File dir, int ms) throws IOException {
        File wav = new File(dir, "clip.wav");
        File opus = new File(dir, "clip.iv");
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < ms * 16; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            pcm.write(s);
            pcm.write(s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(wav)) {
            OpusConverter.writeWavHeader(out, 16000, 1, pcm.size());
            pcm.writeTo(out);
        }
        OpusConverter.encode(wav.getPath(), opus.getPath());
        return Files.readAllBytes(opus.toPath());
    }
}
