/*
 * Runs the accepted-call screen from the "fake_call" preferences that the setup screen fills in.
 * init reads the caller name, number, picture URI and audio source, starts playback and starts the
 * once-a-second call timer. The timer is a self-rescheduling Handler chain that counts until
 * onDestroy clears recordingTimer. Back is ignored, so the reject button is the way out; it calls
 * finish, which deletes the audio file, wipes every "fake_call" preference and releases the
 * player.
 */
package com.zaldevex.fakecall.record;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Screen shown once the fake call is accepted: shows the caller, plays the stored audio
 * and runs the call timer.
 */
public class CallReceiveActivity extends Activity implements View.OnClickListener {

    /**
     * The 0–3 branches of setTheme change mRejectButton's image, so it must be assigned before
     * setTheme runs with one of those values.
     */
    ImageView
            mRejectButton,
            profile_pic_iv, profile_pic;

    TextView
            mUserName,
            mUserNo,
            mTimerTv;

    /**
     * Call timer counters, advanced only by timeIncrement.
     */
    int hour, min, second, postDelayTime;
    private boolean recordingTimer;

    /**
     * Intrinsic size of the profile mipmap, used as the target size when scaling the caller
     * picture.
     */
    int width, height;

    MediaPlayer mp;
    /**
     * Read from "audio_uri"; it is played in init and later passed to deleteTempFile, which treats
     * it as a file path.
     */
    String audioString;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.activity_call_receive);

        hour = 0;
        min = 0;
        second = 0;
        postDelayTime=1000;
        recordingTimer = true;

        // Measured here, before init, because init scales the caller picture to width and height.
        Drawable d = getResources().getDrawable(R.mipmap.profile);
        height = d.getIntrinsicHeight();
        width = d.getIntrinsicWidth();

        init();
    }


    public void init() {

        mSharedPreferences = getSharedPreferences("fake_call", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        mUserName = findViewById(R.id.user_name_tv);
        mUserNo = findViewById(R.id.user_number_tv);

        mRejectButton = findViewById(R.id.reject_call_button);
        mRejectButton.setOnClickListener(this);

        mUserName.setText(mSharedPreferences.getString("fake_caller_name", ""));
        mUserNo.setText(mSharedPreferences.getString("fake_caller_number", ""));

        profile_pic_iv = findViewById(R.id.profile_pic);

        // Null when no picture was picked; a URI that cannot be decoded is logged and the layout's
        // default image stays.
        String profile_pic = mSharedPreferences.getString("profile_pick", null);

        if (profile_pic != null) {
            try {
                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(profile_pic));
                mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
                profile_pic_iv.setImageBitmap(mBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing key leaves mp null. A failing setDataSource or prepare is logged and leaves mp
        // created but not playing; finish still releases it.
        audioString = mSharedPreferences.getString("audio_uri", null);
        if (audioString != null) {
            try {
                mp = new MediaPlayer();
                mp.setDataSource(audioString);
                mp.prepare();
                mp.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must be found before the first tick fires one second later, since each tick writes to
        // it.
        mTimerTv = findViewById(R.id.time_tv);
        timeIncrement(true);

        // Runs last because the 0–3 branches of setTheme need mRejectButton from above; for
        // example, a stored 2 shows reject_button_2.
        int theme = mSharedPreferences.getInt("current_theme", 0);
        setTheme(theme);

    }

    // Also receives the style id passed in onCreate; any other value goes to the window theme.
    @Override
    public void setTheme(int theme) {

        switch (theme) {

            case 0:
                mRejectButton.setImageResource(R.mipmap.reject_button);
                break;
            case 1:
                mRejectButton.setImageResource(R.mipmap.reject_button_1);
                break;
            case 2:
                mRejectButton.setImageResource(R.mipmap.reject_button_2);
                break;
            case 3:
                mRejectButton.setImageResource(R.mipmap.reject_button_3);
                break;
            default:
                super.setTheme(theme);
                break;

        }
    }


    /**
     * Each tick posts the next one 1000 ms later on a new Handler, so the chain keeps going by
     * itself. When running is false the chain ends, as it does once onDestroy clears
     * recordingTimer.
     */
    public void timeIncrement(final boolean running) {

        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // running is the value captured when this tick was posted. After onDestroy clears
                // recordingTimer, one more tick still counts, and only the tick after that stops.
                if (running) {
                    second++;
                    // Rollover example from 0:59:59: second becomes 60, so it is reset to 0 and
                    // min becomes 60. min is then reset to 0 and hour becomes 1, shown as 1:0:0
                    // with no zero padding.
                    if (second > 59) {
                        second = 0;
                        min = min + 1;
                    }
                    if (min > 59) {
                        hour++;
                        min = 0;
                    }
                    // Reset only when hour reaches 25, so 24:x:y is displayed before the wrap.
                    if (hour > 24) {
                        hour = 0;
                    }
                    // The next tick is posted before the text update and reads the live
                    // recordingTimer.
                    timeIncrement(recordingTimer);
                    mTimerTv.setText(hour + ":" + min + ":" + second);
                } else {
                    postDelayTime = 1000;
                }
            }
        }, 1000);

    }

    /**
     * Back is swallowed, leaving the reject button to end the call.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Tries three ways in turn and stops as soon as the file is gone: a plain delete, a delete
     * through the canonical path, then Context.deleteFile by bare name, which only reaches the
     * app's private files directory. A null path does nothing, and errors from resolving the
     * canonical path are logged.
     */
    public void deleteTempFile(String audioPath) {
        File tempFile;
        if(audioPath != null) {
            tempFile = new File(audioPath);
            tempFile.delete();
            if (tempFile.exists()) {
                try {
                    tempFile.getCanonicalFile().delete();
                    if (tempFile.exists())
                        getApplicationContext().deleteFile(tempFile.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the editor removes every "fake_call" key, including theme and vibration, so the
        // next setup starts from defaults.
        deleteTempFile(audioString);

        mEditor.clear();
        mEditor.commit();

        // Releases only when both are set; setting mp to null keeps a second finish call from
        // releasing it twice.
        if (mp != null) {
            if (audioString != null) {
                mp.release();
                mp = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer chain at a later tick rather than at once.
        recordingTimer = false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.reject_call_button:
                finish();
                break;
        }
    }
}
