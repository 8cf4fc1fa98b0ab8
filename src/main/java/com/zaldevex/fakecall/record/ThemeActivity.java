/*
 * Lets the user pick one of four theme previews from a spinner and keeps the choice in shared
 * preferences under "current_theme". On start, the stored index (default 0) chooses which of four
 * layouts is visible and sets the spinner to match. Each later spinner selection is committed
 * first and then drives the same visibility switch.
 */
package com.zaldevex.fakecall.record;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ThemeActivity extends Activity {
    LinearLayout themeOne, themeTwo, themeThree, themeFour;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;
    Spinner themeSpinner;
    /**
     * Theme index read from preferences in init. It is used only for the first display and spinner
     * position.
     */
    int selectedTheme;
    InterstitialAd mInterstitialAd;
    String interstitial_ad_unit_id = "ca-app-pub-0000000000000000/0000000000";

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initAd() {

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ad_unit_id);
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_theme);
        init();
    }

    public void init() {
        mSharedPreferences = getSharedPreferences(Util.DB_NAME, MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        selectedTheme = mSharedPreferences.getInt("current_theme", 0);
        themeOne = findViewById(R.id.theme_one);
        themeTwo = findViewById(R.id.theme_two);
        themeThree = findViewById(R.id.theme_three);
        themeFour = findViewById(R.id.theme_four);
        themeSpinner = findViewById(R.id.theme_spinner);
        // This listener is registered before the restored selection below. When the spinner
        // reports that position, the listener only commits the index already stored.
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the new index is saved before the views change.
                mEditor.putInt("current_theme", position);
                mEditor.commit();
                currentTheme(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        currentTheme(selectedTheme);
        themeSpinner.setSelection(selectedTheme);
    }

    /**
     * All four layouts are hidden first, so exactly one is shown for indexes 0 to 3. Any other
     * value, such as 4, matches no case and leaves all four invisible.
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
        }
    }

}
