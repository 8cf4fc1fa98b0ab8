/*
 * Drives the in-call screen under Robolectric from saved preferences through voice playback, the
 * elapsed-time counter and the reject button. The caller's name, number, voice file, theme and
 * photo are written to the shared preferences before the activity is built, because the screen
 * reads them during setup. Time moves only by idling the main looper, and the test ends by
 * checking that rejecting leaves no voice file, no preferences, a released player and no task
 * still queued on the main looper.
 */
package com.zaldevex.fakecall.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallReceiveActivityTest {

    /**
     * Advancing the main looper's clock runs every callback posted within that span, which is how
     * the once-a-second timer ticks here.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsTheVoiceCountsTimeAndRejectEndsTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The voice file must really exist so the test can later prove that rejecting deletes it.
        File voice = File.createTempFile("voice", ".3gp", app.getCacheDir());
        // Registers a 120000 ms clip under that path so the shadow player can prepare and play it;
        // the clip outlasts the one minute the test counts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        SharedPreferences prefs = app.getSharedPreferences(Util.DB_NAME, 0);
        // Theme 2 is what makes the reject button use the reject_button_2 image checked below.
        prefs.edit().putString(Util.USER_NAME, "Erin").putString(Util.USER_NUMBER, "555-0103")
                .putString(Util.AUDIO_URI, voice.getPath()).putInt(Util.APP_THEME, 2)
                .putString(Util.PROFILE_IMAGE_URI, "file:///photo.jpg").commit();

        ActivityController<CallReceiveActivity> screen = Robolectric.buildActivity(CallReceiveActivity.class).setup();
        CallReceiveActivity call = screen.get();
        TextView time = call.findViewById(R.id.time_tv);
        ImageView reject = call.findViewById(R.id.reject_call_button);
        assertEquals("Erin", ((TextView) call.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("555-0103", ((TextView) call.findViewById(R.id.user_number_tv)).getText().toString());
        // Not being the default profile mipmap shows that the saved photo URI was loaded instead.
        assertNotEquals(R.mipmap.profile, shadowOf(
                ((ImageView) call.findViewById(R.id.profile_pic)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.reject_button_2, shadowOf(reject.getDrawable()).getCreatedFromResId());
        MediaPlayer voicePlayer = call.mp;
        assertTrue(voicePlayer.isPlaying());

        idle(1);
        // The counter shows hours:minutes:seconds without zero padding, so 60 seconds reads 0:1:0
        // rather than 0:01:00.
        assertEquals("0:0:1", time.getText().toString());
        idle(58);
        assertEquals("0:0:59", time.getText().toString());
        idle(1);
        assertEquals("0:1:0", time.getText().toString());

        // Back is swallowed: the call screen must stay until a button ends it.
        call.onBackPressed();
        assertFalse(call.isFinishing());

        // Rejecting finishes the screen, deletes the voice file, clears every preference and
        // releases the player into the END state.
        reject.performClick();
        assertTrue(call.isFinishing());
        assertFalse(voice.exists());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voicePlayer).getState());
        screen.pause().stop().destroy();
        // Idling two more seconds and then finding nothing scheduled proves the timer stopped
        // reposting itself after destroy.
        idle(2);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
