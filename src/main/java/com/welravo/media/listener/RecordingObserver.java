package com.welravo.media.listener;

/**
 * What a recorder view keeps to be told about its recording (WelravoAudioRecorder holds one).
 */
public interface RecordingObserver {
}
