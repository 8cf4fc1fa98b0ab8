/*
 * Configures a MediaRecorder when the screen opens, toggles it from one button, and updates an
 * elapsed-time display with a Handler task that reschedules itself every second. Two fields carry
 * state between these paths: recordingStatus tells onClick whether the next tap starts or stops,
 * and recordingTimer lets finish end the timer chain. Stopping marks the recording in shared
 * preferences under Util.AUDIO_RECORDER_STATUS. finish reads that flag before it stores the file
 * path and releases the recorder.
 */
package com.zaldevex.fakecall.record;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Records one 3GP clip. The first tap starts recording and the second stops it. The file path is
 * saved under Util.AUDIO_URI when the screen finishes after a recording.
 */
public class VoiceRecorder extends Activity implements View.OnClickListener {

    private MediaRecorder myRecorder;
    private String outputFile = null;
    int min, second, hour;
    /**
     * When recordingStatus is true, the next tap starts recording. recordingTimer is read at each
     * tick to decide whether the timer keeps running.
     */
    private boolean recordingStatus, recordingTimer;
    TextView recordingTimeTv;
    ImageView startRecording;
    int postDelayTime;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);
        hour = 0;
        min = 0;
        second = 0;
        recordingTimer = true;
        recordingStatus = true;
        init();
    }

    public void init() {
        mSharedPreferences = getSharedPreferences(Util.DB_NAME, MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // outputFile holds the folder path here and is replaced below by the clip's own file path.
        outputFile = Util.OUTPUT_FILE_PATH;
        recordingTimeTv = findViewById(R.id.recording_time);
        startRecording = findViewById(R.id.start_recording);
        startRecording.setOnClickListener(this);

        File myFolder = new File(outputFile);
        if (!myFolder.exists()) {
            // File.mkdir creates only the last folder level, so the parent of
            // Util.OUTPUT_FILE_PATH must already exist.
            myFolder.mkdir();
        }
        try {
            if (myRecorder == null) {
                myRecorder = new MediaRecorder();
            }
            // MediaRecorder needs the audio source set before the output format, and the encoder
            // set after the format. Reordering these setters makes them fail.
            myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // The millisecond timestamp gives each session its own file name.
            outputFile = Util.OUTPUT_FILE_PATH + "/" + System.currentTimeMillis() + ".3gp";
            myRecorder.setOutputFile(outputFile);
            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // The limits are 86400000 ms, which is 24 hours, and 1073741824 bytes, which is 1 GiB.
            myRecorder.setMaxDuration(86400000);
            myRecorder.setMaxFileSize(1073741824);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updates the on-screen timer once per second and reschedules itself
    public void timeIncrement(final boolean running) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (running) {
                    // The increment comes before the carries, so 0:0:59 becomes 0:1:0.
                    second = second + 1;
                    if (second > 59) {
                        second = 0;
                        min = min + 1;
                    }
                    if (min > 59) {
                        hour = hour + 1;
                        min = 0;
                    }
                    // Hours wrap only after passing 24. From 24:59:59 the next tick carries to
                    // 25:0:0, which resets to 0:0:0.
                    if (hour > 24) {
                        hour = 0;
                    }
                    // The reschedule reads the recordingTimer field, not the running argument. The
                    // chain therefore stops one tick after finish clears that field, and calling
                    // timeIncrement(false) alone does not end it.
                    timeIncrement(recordingTimer);
                    recordingTimeTv.setText(hour + ":" + min + ":" + second);
                } else {
                    // With the flag false, the loop ends without touching the display.
                    postDelayTime = 0;
                }
            }
        }, 1000);

    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The path is saved only once a recording was made, so a back press keeps the last one.
        if (mSharedPreferences.getBoolean(Util.AUDIO_RECORDER_STATUS, false)) {
            mEditor.putString(Util.AUDIO_URI, outputFile);
            mEditor.commit();
        }
        try {
            if (myRecorder != null) {
                myRecorder.release();
                myRecorder = null;
            }
        } catch (Exception e) {
            myRecorder.release();
            e.printStackTrace();
        } finally {
            // Clearing the flag here ends the timer chain at its next tick, however the screen
            // closes.
            recordingTimer = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_recording:
                try {
                    if (recordingStatus) {
                        // prepare must follow the configuration done in init. Any failure here is
                        // only printed, and recordingStatus stays true, so the next tap tries
                        // again.
                        myRecorder.prepare();
                        myRecorder.start();
                        recordingStatus = false;
                        startRecording.setImageResource(R.mipmap.pause);
                        timeIncrement(true);
                    } else {
                        recordingStatus = true;
                        myRecorder.stop();
                        mEditor.putBoolean(Util.AUDIO_RECORDER_STATUS, true);
                        mEditor.commit();
                        startRecording.setImageResource(R.mipmap.play);
                        timeIncrement(false);
                        // The screen closes one second after stopping. By then the flag committed
                        // above makes finish store this clip's path.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
