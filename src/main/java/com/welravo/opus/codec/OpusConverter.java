package com.welravo.opus.codec;

import android.util.Log;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Converts voice clips between 16-bit PCM WAV, which the recorder writes and the players play, and
 * the compact Opus form that is uploaded and downloaded. The Opus packets come from Concentus (a
 * pure Java Opus codec), 20 ms each; the file holds "OPUS", the sample rate, the channel count and
 * the number of samples, then each packet after its length.
 */
public final class OpusConverter {

    private static final String TAG = "OpusConverter";
    private static final int MAGIC = 0x4f505553; // "OPUS"
    private static final int BITRATE = 24000;
    private static final int MAX_PACKET = 1275;

    private OpusConverter() {
    }

    /** Encodes the WAV file at wavPath into an Opus file at opusPath; whether it worked. */
    public static boolean encode(String wavPath, String opusPath) {
        try {
            byte[] wav = Files.readAllBytes(new File(wavPath).toPath());
            int[] format = wavFormat(wav);
            int rate = format[0], channels = format[1], offset = format[2], length = format[3];
            int frame = rate / 50;
            int samples = length / 2 / channels;
            OpusEncoder encoder = new OpusEncoder(rate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(BITRATE * channels);
            short[] pcm = new short[frame * channels];
            byte[] packet = new byte[MAX_PACKET];
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(opusPath))) {
                out.writeInt(MAGIC);
                out.writeInt(rate);
                out.writeShort(channels);
                out.writeInt(samples);
                for (int start = 0; start < samples; start += frame) {
                    for (int i = 0; i < pcm.length; i++) {
                        int at = offset + ((start * channels) + i) * 2;
                        pcm[i] = at + 1 < offset + length ? (short) ((wav[at] & 0xff) | wav[at + 1] << 8) : 0;
                    }
                    int size = encoder.encode(pcm, 0, frame, packet, 0, packet.length);
                    out.writeShort(size);
                    out.write(packet, 0, size);
                }
            }
            return true;
        } catch (IOException | OpusException | RuntimeException e) {
            Log.w(TAG, "cannot encode " + wavPath, e);
            new File(opusPath).delete();
            return false;
        }
    }

    /** Writes the file at from in the other form at to: a WAV file encoded, an Opus file decoded to WAV. */
    public static boolean convert(String from, String to) {
        return isWav(from) ? encode(from, to) : decode(from, to);
    }

    /** Decodes the Opus file at opusPath into a WAV file at wavPath; whether it worked. */
    static boolean decode(String opusPath, String wavPath) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(opusPath))) {
            if (in.readInt() != MAGIC) {
                throw new IOException("not an Opus clip");
            }
            int rate = in.readInt();
            int channels = in.readShort();
            int samples = in.readInt();
            OpusDecoder decoder = new OpusDecoder(rate, channels);
            int maxFrame = rate * 120 / 1000;
            short[] pcm = new short[maxFrame * channels];
            byte[] packet = new byte[MAX_PACKET];
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int left = samples * channels;
            while (left > 0) {
                int size;
                try {
                    size = in.readUnsignedShort();
                } catch (EOFException end) {
                    break;
                }
                in.readFully(packet, 0, size);
                int decoded = decoder.decode(packet, 0, size, pcm, 0, maxFrame, false) * channels;
                for (int i = 0; i < decoded && left > 0; i++, left--) {
                    data.write(pcm[i]);
                    data.write(pcm[i] >> 8);
                }
            }
            try (OutputStream out = new FileOutputStream(wavPath)) {
                writeWavHeader(out, rate, channels, data.size());
                data.writeTo(out);
            }
            return true;
        } catch (IOException | OpusException | RuntimeException e) {
            Log.w(TAG, "cannot decode " + opusPath, e);
            new File(wavPath).delete();
            return false;
        }
    }

    /** The 44-byte header of a 16-bit PCM WAV file with dataLength bytes of samples. */
    public static void writeWavHeader(OutputStream out, int rate, int channels, int dataLength) throws IOException {
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        putInt(header, 4, 36 + dataLength, 4);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16, 4);
        putInt(header, 20, 1, 2);
        putInt(header, 22, channels, 2);
        putInt(header, 24, rate, 4);
        putInt(header, 28, rate * channels * 2, 4);
        putInt(header, 32, channels * 2, 2);
        putInt(header, 34, 16, 2);
        put(header, 36, "data");
        putInt(header, 40, dataLength, 4);
        out.write(header);
    }

    private static void put(byte[] buffer, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            buffer[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] buffer, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            buffer[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static int readInt(byte[] buffer, int at, int bytes) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (buffer[at + i] & 0xff) << (8 * i);
        }
        return value;
    }

    private static boolean isWav(String path) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(head, 8, 4, "US-ASCII").equals("WAVE");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sample rate, channels, offset and length of the samples of a 16-bit PCM WAV file. A header
     * whose data size was never filled in counts up to the end of the file.
     */
    private static int[] wavFormat(byte[] wav) throws IOException {
        int rate = 0, channels = 0, bits = 0;
        for (int at = 12; at + 8 <= wav.length; ) {
            String id = new String(wav, at, 4, "US-ASCII");
            int size = readInt(wav, at + 4, 4);
            if (id.equals("fmt ")) {
                channels = readInt(wav, at + 10, 2);
                rate = readInt(wav, at + 12, 4);
                bits = readInt(wav, at + 22, 2);
            } else if (id.equals("data")) {
                int length = size <= 0 || at + 8 + size > wav.length ? wav.length - at - 8 : size;
                if (bits != 16 || channels < 1 || channels > 2) {
                    throw new IOException("not 16-bit mono or stereo PCM");
                }
                return new int[]{rate, channels, at + 8, length - length % (2 * channels)};
            }
            at += 8 + size + (size & 1);
        }
        throw new IOException("not a WAV file");
    }
}
