package com.welravo.ivchannels.utils;

/**
 * Names the two forms of a voice clip, side by side in one folder: the WAV file that the recorder
 * writes and the players play (".wav"), and the Opus file that is uploaded and downloaded
 * (".iv", see OpusConverter).
 */
public final class AudioFileHelper {

    static final String WAV = ".wav";
    static final String ENCODED = ".iv";

    private AudioFileHelper() {
    }

    /** The Opus file of the WAV recording at wavPath. */
    public static String getOpusPath(String wavPath) {
        return withExtension(wavPath, ENCODED);
    }

    public static String getEncodedPath(String wavPath) {
        return getOpusPath(wavPath);
    }

    public static String toOpusPath(String wavPath) {
        return getOpusPath(wavPath);
    }

    /** The WAV file that the Opus file at path (a download) is decoded to. */
    public static String getWavPath(String path) {
        return withExtension(path, WAV);
    }

    /** The path of the other form of the clip at path: the Opus file of a WAV file, else the WAV file. */
    public static String getConvertedPath(String path) {
        return path != null && path.toLowerCase().endsWith(WAV) ? getOpusPath(path) : getWavPath(path);
    }

    public static String getConvertedFilePath(String path) {
        return getConvertedPath(path);
    }

    private static String withExtension(String path, String extension) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + extension;
    }
}
