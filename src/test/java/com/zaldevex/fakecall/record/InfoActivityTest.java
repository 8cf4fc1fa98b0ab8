/*
 * Tests the setup form that serves as the app's launcher entry: entering and checking the caller,
 * scheduling the fake call after the chosen delay, picking a contact, toggling vibration, and
 * picking and cropping a photo that is then shown through RoundImage. Every test builds the
 * activity through start, which also proves the launcher intent targets this class. Picker and
 * cropper results are fed back with receiveResult, the contact row comes from PickedPhoneProvider,
 * and the delayed launch is reached by idling the main looper.
 */
package com.zaldevex.fakecall.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Util.DB_NAME, 0);

    private Info_Activity start() {
        // Asking the package manager for the launch intent makes every test fail if the manifest's
        // launcher stops pointing at Info_Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Info_Activity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Info_Activity.class, launch).setup().get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launcherIntentOpensTheSetupForm() {
        Info_Activity activity = start();
        assertEquals("Name", ((EditText) activity.findViewById(R.id.name_et)).getHint().toString());
        // The delay spinner offers eight choices.
        assertEquals(8, ((Spinner) activity.findViewById(R.id.time_spinner)).getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveAndCallStartsTheCallAfterTheChosenDelay() {
        Info_Activity activity = start();
        ((EditText) activity.findViewById(R.id.name_et)).setText("Alice");
        ((EditText) activity.findViewById(R.id.number_et)).setText("555-0100");
        ((Spinner) activity.findViewById(R.id.time_spinner)).setSelection(1);
        // Idling lets the spinner's selection listener run before the stored delay is read;
        // position 1 is saved as 10 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, prefs.getInt(Util.APP_LAUNCH_TIME, -1));

        // Save-and-call stores name and number and finishes at once; the call itself is launched
        // later.
        activity.findViewById(R.id.save_and_call).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Alice", prefs.getString(Util.USER_NAME, null));
        assertEquals("555-0100", prefs.getString(Util.USER_NUMBER, null));

        // At 9 seconds nothing has started, and the tenth second launches
        // FakeCallLauncherActivity, matching the stored 10-second delay even though the form has
        // already finished.
        idle(9);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        assertEquals(FakeCallLauncherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankNameOrNumberShowsItsToastAndSchedulesNothing() {
        Info_Activity activity = start();
        EditText name = activity.findViewById(R.id.name_et);
        EditText number = activity.findViewById(R.id.number_et);

        number.setText("555-0100");
        // A name of only spaces counts as blank, so the input is trimmed before it is checked.
        name.setText("  ");
        activity.findViewById(R.id.save_and_call).performClick();
        assertEquals("Please enter name before fake call", ShadowToast.getTextOfLatestToast());

        name.setText("Alice");
        number.setText("");
        activity.findViewById(R.id.save_and_call).performClick();
        assertEquals("Please enter number before fake call", ShadowToast.getTextOfLatestToast());

        // Even after an hour nothing has been saved, finished or started, so neither failed
        // attempt scheduled a call.
        idle(3600);
        assertFalse(activity.isFinishing());
        assertNull(prefs.getString(Util.USER_NAME, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Serves one picked phone row, as the contacts app does. */
    public static class PickedPhoneProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with the same one row, whatever the URI, using the number and
            // display-name columns the form reads from the picked contact.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"555-0101", "Carol"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactFillsNameAndNumber() {
        Robolectric.setupContentProvider(PickedPhoneProvider.class, "test.contacts");
        Info_Activity activity = start();
        activity.findViewById(R.id.contact_iv).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // Request code 2 is how the form's result handler tells a contact pick apart from Crop's
        // picker and cropper.
        assertEquals(2, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.contacts/data/1")));
        assertEquals("Carol", ((EditText) activity.findViewById(R.id.name_et)).getText().toString());
        assertEquals("555-0101", ((EditText) activity.findViewById(R.id.number_et)).getText().toString());
    }

    @Test
    public void vibrationIndicatorTogglesThePreference() {
        Info_Activity activity = start();
        ImageView vibration = activity.findViewById(R.id.vibration_status);
        // With VIBRATION_STATUS unset the indicator starts on off_button; the first tap stores
        // false and shows on_button, and the second stores true and shows off_button again.
        assertEquals(R.mipmap.off_button, shadowOf(vibration.getBackground()).getCreatedFromResId());

        vibration.performClick();
        assertFalse(prefs.getBoolean(Util.VIBRATION_STATUS, true));
        assertEquals(R.mipmap.on_button, shadowOf(vibration.getBackground()).getCreatedFromResId());

        vibration.performClick();
        assertTrue(prefs.getBoolean(Util.VIBRATION_STATUS, false));
        assertEquals(R.mipmap.off_button, shadowOf(vibration.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pickedPhotoIsCroppedSquareSavedAndShownRound() {
        Info_Activity activity = start();
        ImageView photo = activity.findViewById(R.id.profile_photo_iv);
        photo.performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping the photo opens Crop's image picker under Crop.REQUEST_PICK.
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop is expected to write to a file named cropped in the cache directory, with a 1:1
        // aspect so the round drawing is a true circle.
        Uri output = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getData());
        assertEquals(output, Crop.getOutput(crop.intent));
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));

        // A crop error carries its Throwable under the error extra; its message is toasted and no
        // photo URI is saved.
        shadowOf(activity).receiveResult(crop.intent, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new IllegalStateException("Image too large")));
        assertEquals("Image too large", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString(Util.PROFILE_IMAGE_URI, null));

        // A successful crop reports the output URI under EXTRA_OUTPUT; its string is saved and the
        // photo view switches to a RoundImage.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertEquals(output.toString(), prefs.getString(Util.PROFILE_IMAGE_URI, null));
        assertTrue(photo.getDrawable() instanceof RoundImage);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundImageDrawsTheBitmapAsACircle() {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        new RoundImage(photo).draw(new Canvas(drawn));
        // The centre (20, 20) lies inside the radius-20 circle and is red; (2, 2) is about 25.5
        // from the centre, outside it, so it stays fully transparent.
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
    }
}
