// Starts the app under Robolectric, the host that stands in for a device here: registers the
// media store and contacts stand-ins, indexes the audio and video files of the folder MEDIA_DIR
// names, adds a contact for each name in CONTACTS (comma-separated), grants storage, microphone
// and contacts access, keeps the device's external storage in STORAGE_DIR when it is set, starts
// the manifest's launcher activity, then takes the steps named in CLICKS (comma-separated): an id
// name clicks that view (in the showing dialog first), "name#2" the third view with that id, or
// else the popup or toolbar menu item with that id; a name that is no id, such as "AUDIO MIXER",
// taps the view showing that text; a tap that reaches a list's row picks that row;
// "android:button1" names a platform id; "name=value" sets that view's text, or a SeekBar's
// progress; "back" presses back, and a screen that finishes gives way to the one it was started
// from; "wait" lets running work (ffmpeg) go on for 3 seconds. An intent meant for another app
// is printed, and the screen stays.
// After each step it prints the texts on screen and the latest toast, and saves a screenshot PNG
// into SCREENSHOT_DIR (default target/screens).
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String storageDir = System.getenv("STORAGE_DIR");
        if (storageDir != null) {
            new File(storageDir).mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(new File(storageDir).getAbsoluteFile().toPath());
        }
        MediaStoreProvider mediaStore = MediaStoreProvider.register();
        String mediaDir = System.getenv("MEDIA_DIR");
        File[] files = mediaDir == null ? null : new File(mediaDir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                mediaStore.scan(file);
            }
        }
        ContactsProvider contacts = ContactsProvider.register();
        for (String name : System.getenv().getOrDefault("CONTACTS", "").split(",")) {
            if (!name.trim().isEmpty()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.DISPLAY_NAME, name.trim());
                contacts.insert(ContactsContract.Contacts.CONTENT_URI, values);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(start(launch));
        Activity activity = screens.peek().get();
        File screenshots = new File(System.getenv().getOrDefault("SCREENSHOT_DIR", "target/screens"));
        screenshots.mkdirs();
        show(activity, new File(screenshots, "0-start.png"));
        String clicks = System.getenv("CLICKS");
        int step = 1;
        for (String entry : clicks == null || clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            String name = entry.trim();
            if (name.equals("wait")) {
                settle(150);
            } else if (name.equals("back")) {
                activity.onBackPressed();
            } else if (name.contains("=")) {
                String[] parts = name.split("=", 2);
                View view = find(activity, parts[0]);
                if (view instanceof SeekBar) {
                    ((SeekBar) view).setProgress(Integer.parseInt(parts[1]));
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(parts[1]);
                } else {
                    throw new IllegalArgumentException("No text or slider named " + parts[0] + " on " + activity.getClass().getSimpleName());
                }
            } else if (!click(activity, name)) {
                throw new IllegalArgumentException("Nothing to click named " + name + " on " + activity.getClass().getSimpleName());
            }
            // The screen is read a moment after the step, as a person looks at it.
            settle(5);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("== intent to another app: " + describe(next));
            } else if (next != null) {
                screens.push(start(next));
                activity = screens.peek().get();
            }
            while (activity.isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                closeDialogs(activity);
                activity = screens.peek().get();
            }
            show(activity, new File(screenshots, step++ + "-" + name.replaceAll("[^\\w.-]", "_") + ".png"));
        }
    }

    /** Runs the main looper for rounds of 20 ms, so that work on other threads can report. */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Closes the dialogs of a screen that is gone, as the device takes their windows away. */
    private static void closeDialogs(Activity finished) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != finished) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == finished) {
                dialog.dismiss();
            }
        }
    }

    /** The intent's action, data, type and stream, and those of the intent a chooser carries. */
    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                + (intent.getType() == null ? "" : " " + intent.getType())
                + (intent.hasExtra(Intent.EXTRA_STREAM) ? " stream " + intent.getParcelableExtra(Intent.EXTRA_STREAM) : "")
                + (inner == null ? "" : " (" + describe(inner) + ")");
    }

    /** The view that a step names by id, or else by its text, in the showing dialog first; null when there is none. */
    private static View find(Activity activity, String name) {
        String[] parts = name.split("#");
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int id = id(activity, parts[0]);
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, parts[0], found);
        }
        if (found.isEmpty()) {
            collect(activity.getWindow().getDecorView(), id, parts[0], found);
        }
        return found.size() > index ? found.get(index) : null;
    }

    private static int id(Activity activity, String name) {
        return name.contains(":") ? activity.getResources().getIdentifier(name.replace(":", ":id/"), null, null)
                : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static boolean click(Activity activity, String name) {
        View view = find(activity, name);
        if (view != null) {
            // A tap lands on the nearest clickable view, or picks the row of a list, as on a screen.
            while (!view.isClickable() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    return list.performItemClick(view, position, list.getItemIdAtPosition(position)) || true;
                }
                view = (View) view.getParent();
            }
            view.performClick();
            return true;
        }
        int id = id(activity, name.split("#")[0]);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && popup.getMenu().findItem(id) != null) {
            return shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id)) || true;
        }
        Toolbar toolbar = activity.findViewById(activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName()));
        return toolbar != null && toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static void collect(View view, int id, String text, List<View> found) {
        boolean named = id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        if (named && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void show(Activity activity, File png) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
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
