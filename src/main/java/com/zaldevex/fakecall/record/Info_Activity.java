/*
 * Collects the settings for a fake call and schedules it. The user types or picks the caller's
 * name and number, crops a square photo, toggles vibration and chooses a delay in the spinner.
 * Each choice goes into the "fake_call" preferences that FakeCallLauncherActivity and
 * CallReceiveActivity later read. launchInfo validates the fields, stores them, posts a delayed
 * start of FakeCallLauncherActivity on a main-thread Handler and finishes this screen at once.
 * Interstitial ads are shown after activity results and on some clicks, and each show is followed
 * by a new load.
 */
package com.zaldevex.fakecall.record;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class Info_Activity extends Activity implements View.OnClickListener {

    ImageView
            recordStatus,
            mCallStatus,
            mVibrationStatus,
            mProfilePhoto,
            mRecordingImage,
            mContactButton, mSaveAndCall;

    /**
     * Picked contact name and number. They survive recreation through onSaveInstanceState and are
     * copied into the text fields in init.
     */
    String pickNumber, pickName;
    EditText nameET, numberET;
    static final int PICK_CONTACT = 1;

    /**
     * Delay in seconds before the fake call starts, taken from mTimeArray by spinner position.
     */
    int mLaunchTime;
    int profile_height, profile_width;
    Spinner mTimeSpinner;
    Integer[] mTimeArray;

    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;


    /**
     * Cropped-image URI as a string, or null. It is also saved under "profile_pick" for the call
     * screens.
     */
    String imgDecodableString ;
    private static int RESULT_LOAD_IMG = 1;

    RoundImage roundImageView;

    InterstitialAd mInterstitialAd;
    String interstitial_ad_unit_id;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ad_unit_id);
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Shows the current ad and at once starts loading the next, so the following call has a fresh
     * ad to show.
     */
    public void showInterstitialAds() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            requestNewInterstitial();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_);

        interstitial_ad_unit_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // Delays in seconds by spinner position: position 4 gives 300 s (5 minutes) and position 7
        // gives 3600 s (1 hour). The spinner must offer no more than these eight entries, in this
        // order.
        mTimeArray = new Integer[]{5, 10, 30, 60, 300, 600, 1800,3600};
        initAd();

        // Measured before init, which scales a restored picture to this size.
        Drawable d = getResources().getDrawable(R.mipmap.profile_photo);
        profile_height = d.getIntrinsicHeight();
        profile_width = d.getIntrinsicWidth();

        // On recreation the picked values come back; otherwise the fields start empty with no
        // picture.
        if (savedInstanceState != null) {
            pickName = savedInstanceState.getString("name");
            pickNumber = savedInstanceState.getString("number");
            imgDecodableString = savedInstanceState.getString("imageuri");
        } else {
            pickName = "";
            pickNumber = "";
            imgDecodableString = null;
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the picked contact and the cropped-image URI across recreation, such as on
        // rotation.
        outState.putString("name", pickName);
        outState.putString("number", pickNumber);
        outState.putString("imageuri", imgDecodableString);

    }


    public void init() {
        mSharedPreferences = getSharedPreferences("fake_call", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        mContactButton = findViewById(R.id.contact_iv);

        nameET = findViewById(R.id.name_et);
        numberET = findViewById(R.id.number_et);

        mSaveAndCall = findViewById(R.id.save_and_call);
        mSaveAndCall.setOnClickListener(this);

        nameET.setText(pickName);
        numberET.setText(pickNumber);

        recordStatus = findViewById(R.id.recording_status);
        mVibrationStatus = findViewById(R.id.vibration_status);
        mCallStatus = findViewById(R.id.call_setting_status);

        mProfilePhoto = findViewById(R.id.profile_photo_iv);
        mRecordingImage = findViewById(R.id.recording_image);
        mRecordingImage.setOnClickListener(this);
        mProfilePhoto.setOnClickListener(this);
        recordStatus.setOnClickListener(this);
        mVibrationStatus.setOnClickListener(this);
        mCallStatus.setOnClickListener(this);
        mContactButton.setOnClickListener(this);

        mTimeSpinner = findViewById(R.id.time_spinner);
        mLaunchTime = 0;


        // Each selection is written straight away under "lauch_theme". launchInfo uses mLaunchTime
        // for the delay rather than reading it back.
        mTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                mLaunchTime = mTimeArray[position];
                mEditor.putInt("lauch_theme", mLaunchTime);
                mEditor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Paints both toggles from stored values. recordStatus is painted again by
        // checkAudioStatus in onResume, which runs after onCreate.
        showStatus(0);
        showStatus(1);

        // Redraws a picture restored from saved state; errors are logged and the default image
        // stays.
        if (imgDecodableString != null) {
            try {

                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imgDecodableString));
                mBitmap = Bitmap.createScaledBitmap(mBitmap, profile_width, profile_height, true);
                roundImageView = new RoundImage(mBitmap);
                mProfilePhoto.setImageDrawable(roundImageView);

                LinearLayout.LayoutParams mProfilePick = new LinearLayout.LayoutParams(profile_width, profile_height);
                mProfilePick.setMargins(10, 0, 0, 0);
                mProfilePhoto.setLayoutParams(mProfilePick);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Indicator 0 is the ringtone indicator and 1 the vibration toggle; other values do nothing. A
     * true or missing preference shows off_button and false shows on_button. So with vibration
     * false the toggle reads on, matching FakeCallLauncherActivity, which vibrates when that key
     * is false.
     */
    public void showStatus(int indicator) {

        if (indicator == 0) {
            if (mSharedPreferences.getBoolean("ringtone", true)) {
                recordStatus.setBackgroundResource(R.mipmap.off_button);
            } else {
                recordStatus.setBackgroundResource(R.mipmap.on_button);
            }
        } else if (indicator == 1) {
            if (mSharedPreferences.getBoolean("vibration", true)) {
                mVibrationStatus.setBackgroundResource(R.mipmap.off_button);
            } else {
                mVibrationStatus.setBackgroundResource(R.mipmap.on_button);
            }
        }
    }

    public void launchInfo() {

        // A blank or whitespace-only name is rejected first, then the number, each with a toast.
        // Nothing is saved or scheduled in those cases.
        if (nameET.getText().toString().trim().length() == 0 || nameET.getText().toString() == null || nameET.getText().toString().matches("")) {

            Toast.makeText(this, "Please enter name before fake call", Toast.LENGTH_SHORT).show();
        } else if (numberET.getText().toString().trim().length() == 0 || numberET.getText() == null || numberET.getText().equals("")) {
            Toast.makeText(this, "Please enter number before fake call", Toast.LENGTH_SHORT).show();
        } else {

            // Prepending "" turns the Editable into its String.
            mEditor.putString("fake_caller_name", "" + nameET.getText());
            mEditor.putString("fake_caller_number", "" + numberET.getText());
            mEditor.commit();
            // The Handler is bound to the main looper and keeps the Runnable after this activity
            // finishes, so the call still starts. For example, an mLaunchTime of 30 gives a 30000
            // ms delay.
            Handler mhandler = new Handler();
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Resets "lauch_theme" to 0 just before the launch.
                    mEditor.putInt("lauch_theme", 0);
                    mEditor.commit();
                    Intent launchFake = new Intent(getApplicationContext(), FakeCallLauncherActivity.class);
                    startActivity(launchFake);
                }
            }, mLaunchTime*1000);

            // Finishes right away; the scheduled launch does not depend on this screen staying
            // open.
            finish();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An ad is shown for every result, including cancelled ones, before the request code is
        // checked.
        showInterstitialAds();
        // 2 is the contact picker request from onClick. The returned URI is a phone row, so
        // DISPLAY_NAME and NUMBER are both read from its first row.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {

                final Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                pickName = cursor.getString(column);
                cursor.moveToFirst();
                int columnNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                pickNumber = cursor.getString(columnNumber);
                cursor.close();
                nameET.setText(pickName);
                numberET.setText(pickNumber);

            }
        }
        else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        }
        else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAudioStatus();
    }

    /**
     * A true "ringtone" is shown once and then reset to false, so later resumes show off_button
     * unless it is set true again. FakeCallLauncherActivity also resets it to false.
     */
    public void checkAudioStatus() {

        if (mSharedPreferences.getBoolean("ringtone", false)) {
            recordStatus.setBackgroundResource(R.mipmap.on_button);

            mEditor.putBoolean("ringtone", false);
            mEditor.commit();

        } else {
            recordStatus.setBackgroundResource(R.mipmap.off_button);
        }
    }


    private void beginCrop(Uri source) {
        // Each crop writes to the same cache file, replacing the previous one.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);

    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                // Stored under "profile_pick", the key both call screens read for the caller
                // picture. It is saved before decoding, so a decode failure still leaves the key
                // set.
                imgDecodableString = "" + Crop.getOutput(result);
                mEditor.putString("profile_pick",imgDecodableString);
                mEditor.commit();

                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imgDecodableString));
                mBitmap = Bitmap.createScaledBitmap(mBitmap, profile_width, profile_height, true);
                roundImageView = new RoundImage(mBitmap);
                mProfilePhoto.setImageDrawable(roundImageView);

                LinearLayout.LayoutParams mProfilePick = new LinearLayout.LayoutParams(profile_width, profile_height);
                mProfilePick.setMargins(10, 10, 0, 0);

                mProfilePhoto.setLayoutParams(mProfilePick);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's error message for a failed crop.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.profile_photo_iv:

                // Starts the image chooser with Crop.REQUEST_PICK, which onActivityResult routes
                // to beginCrop.
                Crop.pickImage(Info_Activity.this);
                break;

            case R.id.contact_iv:
                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                // Request code 2 matches the contact branch in onActivityResult.
                startActivityForResult(contactPickerIntent, 2);
                break;

            case R.id.recording_image:
                startActivity(new Intent(this, VoiceRecorder.class));
                break;
            case R.id.recording_status:
                startActivity(new Intent(this, VoiceRecorder.class));
                break;
            case R.id.vibration_status:
                // Flips the vibration preference (a missing key counts as true) and repaints the
                // toggle.
                boolean vibrate_temp = mSharedPreferences.getBoolean("vibration", true);

                if (vibrate_temp) {
                    mEditor.putBoolean("vibration", false);
                } else {
                    mEditor.putBoolean("vibration", true);
                }
                mEditor.commit();

                showStatus(1);
                break;
            case R.id.call_setting_status:

                showInterstitialAds();
                startActivity(new Intent(this, ThemeActivity.class));

                break;

            case R.id.save_and_call:

                // If validation passed, launchInfo has already called finish when the ad is shown.
                // On a validation toast the screen stays open.
                launchInfo();

                showInterstitialAds();

                break;

        }

    }

}
