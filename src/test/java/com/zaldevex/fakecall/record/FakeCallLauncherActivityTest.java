/*
 * Exercises the incoming-call screen, which rings and/or vibrates according to saved settings and
 * then either opens the in-call screen or just ends. Each test starts from a caller name and
 * number written in the @Before method plus a registered one-second default ringtone, then adds
 * its own theme and options before building the activity. The cases cover accepting on theme 1,
 * rejecting on theme 3 with vibration, and a ringtone whose data source throws.
 */
package com.zaldevex.fakecall.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FakeCallLauncherActivityTest {

    /**
     * JUnit makes a new instance for each test, so these fields are looked up afresh every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Util.DB_NAME, 0);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    @Before
    public void aCallerIsSetUp() {
        // The clip is keyed by the default ringtone URI string, the source the screen's player
        // opens; without it the shadow player has no media to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs.edit().putString(Util.USER_NAME, "Dave").putString(Util.USER_NUMBER, "555-0102").commit();
    }

    @Test
    public void acceptOnTheSecondThemeRingsThenOpensTheCall() {
        // Theme 1 shows the theme_two panel, and its accept button is accept_call_1.
        prefs.edit().putInt(Util.APP_THEME, 1).putString(Util.PROFILE_IMAGE_URI, "file:///photo.jpg").commit();
        FakeCallLauncherActivity call = Robolectric.buildActivity(FakeCallLauncherActivity.class).setup().get();
        assertEquals("Dave", ((TextView) call.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("555-0102", ((TextView) call.findViewById(R.id.user_number_tv)).getText().toString());
        assertNotEquals(R.mipmap.profile, shadowOf(
                ((ImageView) call.findViewById(R.id.root_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, call.findViewById(R.id.theme_two).getVisibility());
        assertEquals(View.INVISIBLE, call.findViewById(R.id.theme_one).getVisibility());
        MediaPlayer ring = call.mp;
        // The ring loops so the one-second clip keeps sounding until the user answers.
        assertTrue(ring.isPlaying() && ring.isLooping());
        // With VIBRATION_STATUS unset the screen rings without vibrating; the next test shows that
        // a stored false silences the ring and vibrates instead.
        assertFalse(shadowOf(vibrator).isVibrating());

        call.onBackPressed();
        assertFalse(call.isFinishing());

        // Accepting starts CallReceiveActivity, finishes this screen and releases the ringing
        // player, but keeps the preferences because the in-call screen reads them next.
        call.findViewById(R.id.accept_call_1).performClick();
        assertEquals(CallReceiveActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertEquals("Dave", prefs.getString(Util.USER_NAME, null));
    }

    @Test
    public void rejectOnTheFourthThemeVibratesThenClearsTheCall() {
        // Theme 3 shows the theme_four panel, whose reject button is reject_call_3.
        prefs.edit().putInt(Util.APP_THEME, 3).putBoolean(Util.VIBRATION_STATUS, false).commit();
        FakeCallLauncherActivity call = Robolectric.buildActivity(FakeCallLauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.theme_four).getVisibility());
        assertEquals(View.INVISIBLE, call.findViewById(R.id.theme_two).getVisibility());
        MediaPlayer ring = call.mp;
        assertFalse(ring.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());

        // Rejecting clears every preference, stops the vibrator, releases the player and starts no
        // other screen.
        call.findViewById(R.id.reject_call_3).performClick();
        assertTrue(call.isFinishing());
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertEquals(null, shadowOf(call).getNextStartedActivity());
    }

    @Test
    public void aRingtoneThatCannotOpenStillShowsTheCall() {
        // Setting this data source now throws IOException, yet the screen must still show the
        // caller and let the reject button close it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()), new IOException());
        FakeCallLauncherActivity call = Robolectric.buildActivity(FakeCallLauncherActivity.class).setup().get();
        assertEquals("Dave", ((TextView) call.findViewById(R.id.user_name_tv)).getText().toString());
        call.findViewById(R.id.reject_call).performClick();
        assertTrue(call.isFinishing());
    }
}
