/*
 * Walks the voice recording flow: the setup form opens the recorder, a first tap starts recording
 * and a once-a-second counter, and a second tap stops, saves the file path and the recorded flag,
 * and finishes the screen a second later. Back on the setup form the recording indicator must show
 * on. A second test checks that leaving without recording keeps the voice path already saved.
 */
package com.zaldevex.fakecall.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void recordsTimesAndStopsThenTheSetupScreenShowsItOn() {
        ActivityController<Info_Activity> setup = Robolectric.buildActivity(Info_Activity.class).setup();
        setup.get().findViewById(R.id.recording_image).performClick();
        Intent opened = shadowOf(setup.get()).getNextStartedActivity();
        assertEquals(VoiceRecorder.class.getName(), opened.getComponent().getClassName());
        // Pausing and stopping the setup screen here lets restart().resume() below run its return
        // path, which is where the indicator is refreshed.
        setup.pause().stop();

        VoiceRecorder recorder = Robolectric.buildActivity(VoiceRecorder.class, opened).setup().get();
        ImageView button = recorder.findViewById(R.id.start_recording);
        TextView time = recorder.findViewById(R.id.recording_time);
        button.performClick();
        // The first tap starts recording and swaps the button to the pause icon.
        assertEquals(R.mipmap.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        idle(1);
        assertEquals("0:0:1", time.getText().toString());
        idle(58);
        assertEquals("0:0:59", time.getText().toString());
        idle(1);
        assertEquals("0:1:0", time.getText().toString());

        // The recorder is read by field name before stopping, so its state can still be checked
        // after the screen finishes.
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "myRecorder");
        // The second tap stops recording, sets AUDIO_RECORDER_STATUS and shows the play icon, but
        // the screen only finishes one second later.
        button.performClick();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Util.DB_NAME, 0);
        assertTrue(prefs.getBoolean(Util.AUDIO_RECORDER_STATUS, false));
        assertEquals(R.mipmap.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(recorder.isFinishing());
        idle(1);
        assertTrue(recorder.isFinishing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
        idle(2);
        // Nothing left on the main looper shows that both the counter and the delayed finish have
        // stopped posting.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The path must be OUTPUT_FILE_PATH plus a slash, digits and .3gp; Pattern.quote makes the
        // directory match literally.
        assertTrue(prefs.getString(Util.AUDIO_URI, "").matches(
                Pattern.quote(Util.OUTPUT_FILE_PATH) + "/\\d+\\.3gp"));

        setup.restart().resume();
        assertEquals(R.mipmap.on_button, shadowOf(
                setup.get().findViewById(R.id.recording_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backWithoutRecordingKeepsTheSavedVoice() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Util.DB_NAME, 0);
        // A voice saved earlier must survive leaving the recorder without making a new one.
        prefs.edit().putString(Util.AUDIO_URI, "/saved.3gp").commit();
        VoiceRecorder recorder = Robolectric.buildActivity(VoiceRecorder.class).setup().get();
        recorder.onBackPressed();
        assertTrue(recorder.isFinishing());
        assertEquals("/saved.3gp", prefs.getString(Util.AUDIO_URI, null));
    }
}
