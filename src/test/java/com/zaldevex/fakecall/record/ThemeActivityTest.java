/*
 * Checks that the theme screen opened from the setup form shows exactly one of four preview
 * panels, saves the spinner choice as APP_THEME, and restores both spinner and panel when opened
 * again. The spinner position, the saved value and the panel index all use the same number, 0 to
 * 3.
 */
package com.zaldevex.fakecall.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * The chosen panel must be VISIBLE and every other one INVISIBLE rather than GONE; the message
     * names the index that failed.
     */
    private static void assertOnlyPanelShown(Activity screen, int shown) {
        int[] panels = {R.id.theme_one, R.id.theme_two, R.id.theme_three, R.id.theme_four};
        for (int i = 0; i < panels.length; i++) {
            assertEquals("panel " + i, i == shown ? View.VISIBLE : View.INVISIBLE,
                    screen.findViewById(panels[i]).getVisibility());
        }
    }

    @Test
    public void pickedThemeIsSavedAndShownAgainOnReopening() {
        Info_Activity setup = Robolectric.buildActivity(Info_Activity.class).setup().get();
        setup.findViewById(R.id.call_setting_status).performClick();
        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), opened.getComponent().getClassName());

        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, opened).setup().get();
        // With no saved theme the first panel shows.
        assertOnlyPanelShown(theme, 0);
        ((Spinner) theme.findViewById(R.id.theme_spinner)).setSelection(2);
        // Idling lets the spinner's selection listener save the choice and swap panels before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences(Util.DB_NAME, 0).getInt(Util.APP_THEME, -1));
        assertOnlyPanelShown(theme, 2);

        // A fresh instance built without the intent must read theme 2 back from preferences; the
        // idle lets its spinner listener settle first.
        ThemeActivity reopened = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.theme_spinner)).getSelectedItemPosition());
        assertOnlyPanelShown(reopened, 2);
    }
}
