/*
 * Shared names for the "fake_call" preferences file, the keys stored in it, and the directory
 * where recordings are written.
 */
package com.zaldevex.fakecall.record;

import android.os.Environment;

public class Util {
    public static final String DB_NAME = "fake_call";
    public static final String VIBRATION_STATUS = "vibration";
    public static final String USER_NAME = "fake_caller_name";
    public static final String USER_NUMBER = "fake_caller_number";
    public static final String AUDIO_URI = "audio_uri";
    /**
     * Despite the name, this key holds the boolean that VoiceRecorder sets after a recording
     * stops.
     */
    public static final String AUDIO_RECORDER_STATUS = "ringtone";
    public static final String APP_THEME = "current_theme";
    public static final String APP_LAUNCH_TIME = "lauch_theme";
    public static final String PROFILE_IMAGE_URI = "profile_pick";
    public static  final String AUDIO_STATUS="audio_status";
    /**
     * Computed once when the class loads, from the external storage root plus "/FakeCall".
     */
    public static final String OUTPUT_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FakeCall";
}
