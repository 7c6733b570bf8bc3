/*
 * Checks the app's entry screen: the package's launch intent must resolve to MainActivity, which
 * asks for both external storage permissions. Each of its five feature buttons must start the
 * matching screen, and that screen must set up without failing; the more-apps button opens a view
 * intent. A second test checks that back shows a rating dialog whose negative button finishes the
 * activity.
 */
package com.ixralio.ringtonemaker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixralio.ringtonemaker.Activities.MainActivity;
import com.ixralio.ringtonemaker.Activities.MergerActivity;
import com.ixralio.ringtonemaker.Activities.MixActivity;
import com.ixralio.ringtonemaker.Activities.OutputFolderActivity;
import com.ixralio.ringtonemaker.Activities.TrimActivity;
import com.ixralio.ringtonemaker.Activities.VideoToAudioActivity;
import com.vidmusic.ringtonemaker.ixralio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainScreenAndEachButtonOpensItsScreen() {
        // Registers the store so the screens started below can query media.
        Media.store();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // buttons[i] must start screens[i], so the two arrays stay in the same order.
        int[] buttons = {R.id.cutter_button, R.id.merger_button, R.id.mixer_button, R.id.video_button, R.id.output_button};
        Class<?>[] screens = {TrimActivity.class, MergerActivity.class, MixActivity.class,
                VideoToAudioActivity.class, OutputFolderActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is built from the very intent MainActivity sent, so its extras reach it
            // as they would on a device.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
        }
        main.findViewById(R.id.more_apps_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksForRatingAndNoFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back does not finish at once: the rating dialog shows first, and only its negative
        // button finishes.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
