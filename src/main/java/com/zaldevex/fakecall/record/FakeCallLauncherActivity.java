/*
 * Plays the incoming-call stage. init reads the "fake_call" preferences for caller name, number,
 * picture, theme and vibration choice. It then starts either a looping vibration or the looping
 * default ringtone and shows one of four themed layouts, whose accept and reject buttons are wired
 * to onClick. Accepting opens CallReceiveActivity, which reads the same preferences, so they are
 * kept; rejecting clears them all. Both paths end in finish, which stops the ringtone and
 * vibration.
 */
package com.zaldevex.fakecall.record;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Incoming fake call screen: rings or vibrates and lets the user accept or reject the call.
 */
public class FakeCallLauncherActivity extends Activity implements View.OnClickListener {

    /**
     * mAccept and mReject point at whichever theme's buttons initReference found; they stay null
     * for a theme outside 0–3.
     */
    ImageView profilePhoto, mAccept, mReject;

    TextView userNameTv, userNumberTv;

    MediaPlayer mp;
    Vibrator vibrator;


    /**
     * Intrinsic size of the profile mipmap; the caller picture is scaled to it.
     */
    int height, width;

    LinearLayout
            themeOne,
            themeTwo,
            themeThree,
            themeFour;


    String userPhoneNumber, userName;

    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_launcher);

        Drawable d = getResources().getDrawable(R.mipmap.profile);
        height = d.getIntrinsicHeight();
        width = d.getIntrinsicWidth();

        init();
    }

    public void init() {

        mSharedPreferences = getSharedPreferences("fake_call", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // Resets the "ringtone" flag, which the setup screen reads in checkAudioStatus, each time
        // this screen starts.
        mEditor.putBoolean("ringtone", false);
        mEditor.commit();


        profilePhoto = findViewById(R.id.root_iv);
        // Null when no picture was chosen; decode or scale errors are logged and the layout's
        // default image stays.
        String profile_pic = mSharedPreferences.getString("profile_pick", null);
        if (profile_pic != null) {

            try {
                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(profile_pic));
                mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
                profilePhoto.setImageBitmap(mBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        themeOne = findViewById(R.id.theme_one);
        themeTwo = findViewById(R.id.theme_two);
        themeThree = findViewById(R.id.theme_three);
        themeFour = findViewById(R.id.theme_four);

        userNameTv = findViewById(R.id.user_name_tv);
        userNumberTv = findViewById(R.id.user_number_tv);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern: wait 0 ms, vibrate 200 ms, wait 0 ms. With repeat index 0 it restarts from the
        // beginning, so the phone buzzes with no gap until vibrator.cancel in finish.
        long[] pattern = {0, 200, 0};

        int theme = mSharedPreferences.getInt("current_theme", 0);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // MediaPlayer.create returns null if the ringtone cannot be opened. The player is created
        // even in vibration mode and released in finish either way.
        mp = MediaPlayer.create(getApplicationContext(), notification);

        // At most one alert runs. When "vibration" is false the phone vibrates silently. When it
        // is true or unset, the default ringtone loops, if the device has one that opens.
        if (!mSharedPreferences.getBoolean("vibration", true)) {
            vibrator.vibrate(pattern, 0);
        } else if (mp != null) {
            mp.start();
            mp.setLooping(true);
        }

        userPhoneNumber = mSharedPreferences.getString("fake_caller_number", "");
        userName = mSharedPreferences.getString("fake_caller_name", "");

        userNameTv.setText(userName);
        userNumberTv.setText(userPhoneNumber);

        // Both calls must get the same value, so the visible layout is the one whose buttons
        // receive listeners.
        currentTheme(theme);
        initReference(theme);

    }

    @Override
    public void finish() {
        // Runs on both exits, accept and reject. cancel is called even when vibration was never
        // started.
        super.finish();

        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        vibrator.cancel();

    }


    /**
     * Hides all four layouts first, so exactly one shows for 0–3; any other value leaves all of
     * them hidden.
     */
    public void currentTheme(int theme) {

        themeOne.setVisibility(View.INVISIBLE);
        themeTwo.setVisibility(View.INVISIBLE);
        themeThree.setVisibility(View.INVISIBLE);
        themeFour.setVisibility(View.INVISIBLE);


        switch (theme) {

            case 0:
                themeOne.setVisibility(View.VISIBLE);
                break;

            case 1:
                themeTwo.setVisibility(View.VISIBLE);
                break;

            case 2:
                themeThree.setVisibility(View.VISIBLE);
                break;

            case 3:
                themeFour.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }

    }

    /**
     * Each theme has its own pair of button ids, and only the pair for the given theme is looked
     * up and bound. For any other value nothing is bound.
     */
    public void initReference(int theme) {

        switch (theme) {

            case 0:

                mAccept = findViewById(R.id.accept_call);
                mReject = findViewById(R.id.reject_call);
                mAccept.setOnClickListener(this);
                mReject.setOnClickListener(this);
                break;

            case 1:

                mAccept = findViewById(R.id.accept_call_1);
                mReject = findViewById(R.id.reject_call_1);
                mAccept.setOnClickListener(this);
                mReject.setOnClickListener(this);

                break;

            case 2:
                mAccept = findViewById(R.id.accept_call_2);
                mReject = findViewById(R.id.reject_call_2);

                mAccept.setOnClickListener(this);
                mReject.setOnClickListener(this);

                break;

            case 3:
                mAccept = findViewById(R.id.accept_call_3);
                mReject = findViewById(R.id.reject_call_3);

                mAccept.setOnClickListener(this);
                mReject.setOnClickListener(this);
                break;

        }

    }

    @Override
    public void onClick(View v) {

        // The four accept ids share one action, as do the four reject ids.
        switch (v.getId()) {

            case R.id.accept_call:

                // CallReceiveActivity is started before finish, and the caller preferences are
                // left intact for it to read.
                startActivity(new Intent(this, CallReceiveActivity.class));
                finish();

                break;

            case R.id.reject_call:
                // Clears every "fake_call" key, so name, number, picture, audio source, theme and
                // vibration all return to defaults.
                mEditor.clear();
                mEditor.commit();
                finish();
                break;

            case R.id.accept_call_1:
                startActivity(new Intent(this, CallReceiveActivity.class));
                finish();

                break;

            case R.id.accept_call_2:
                startActivity(new Intent(this, CallReceiveActivity.class));
                finish();

                break;

            case R.id.accept_call_3:
                startActivity(new Intent(this, CallReceiveActivity.class));
                finish();

                break;

            case R.id.reject_call_1:
                mEditor.clear();
                mEditor.commit();
                finish();
                break;

            case R.id.reject_call_2:
                mEditor.clear();
                mEditor.commit();
                finish();
                break;

            case R.id.reject_call_3:
                mEditor.clear();
                mEditor.commit();
                finish();
                break;

        }

    }

    /**
     * Back is swallowed, so the call ends only through the accept or reject buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
