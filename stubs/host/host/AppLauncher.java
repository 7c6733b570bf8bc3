// Starts the app under Robolectric, the host that stands in for a device here: registers the
// media store stand-in, indexes the audio and video files of the folder MEDIA_DIR names, grants
// storage and microphone access, starts the manifest's launcher activity, then takes the steps
// named in CLICKS (comma-separated): an id name clicks that view (in the showing dialog first),
// "name#2" the third view with that id, or else the popup or toolbar menu item with that id;
// "android:button1" names a platform id; "wait" lets running work (ffmpeg) go on for 3 seconds.
// After each step it prints the texts on screen and the latest toast, and saves a screenshot PNG
// into SCREENSHOT_DIR (default target/screens).
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider mediaStore = MediaStoreProvider.register();
        String mediaDir = System.getenv("MEDIA_DIR");
        File[] files = mediaDir == null ? null : new File(mediaDir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                mediaStore.scan(file);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        File screens = new File(System.getenv().getOrDefault("SCREENSHOT_DIR", "target/screens"));
        screens.mkdirs();
        show(activity, new File(screens, "0-start.png"));
        String clicks = System.getenv("CLICKS");
        int step = 1;
        for (String entry : clicks == null || clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            String name = entry.trim();
            if (name.equals("wait")) {
                for (int i = 0; i < 150; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            } else if (!click(activity, name)) {
                throw new IllegalArgumentException("Nothing to click named " + name + " on " + activity.getClass().getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
            show(activity, new File(screens, step++ + "-" + name.replace(':', '_').replace('#', '_') + ".png"));
        }
    }

    private static boolean click(Activity activity, String name) {
        String[] parts = name.split("#");
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int id = parts[0].contains(":") ? activity.getResources().getIdentifier(parts[0].replace(":", ":id/"), null, null)
                : activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, found);
        }
        if (found.isEmpty()) {
            collect(activity.getWindow().getDecorView(), id, found);
        }
        if (found.size() > index) {
            // A tap lands on the nearest view that listens for clicks, as on a screen.
            View view = found.get(index);
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            return true;
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && popup.getMenu().findItem(id) != null) {
            return shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id)) || true;
        }
        Toolbar toolbar = activity.findViewById(activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName()));
        return toolbar != null && toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(Activity activity, File png) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
