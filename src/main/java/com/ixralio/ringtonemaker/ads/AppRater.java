/*
 * Shows a rating dialog and sends the user to the app's store page. showRatingIfNeeded reads the
 * "isShowRatingDialog" flag from the "customSetting" preferences, which is true when absent, and
 * builds the dialog only while the flag is set. Only the positive button clears the flag, and it
 * then opens the store. The No button finishes the calling activity and leaves the flag set, so a
 * later call shows the dialog again. openStore uses the Play Store app's market URI when that app
 * is installed, and otherwise opens the web page.
 */
package com.ixralio.ringtonemaker.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixralio.ringtonemaker.App;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.List;

public class AppRater {

    private static void openStore(Context context, String appPackage) {
        // Sends the market URI only when the Play Store app's package is installed. Otherwise the
        // https URL is opened by whatever app handles it.
        if (isPackageInstalled(context, "com.android.vending")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                intent.setPackage("com.android.vending");
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    private static boolean shouldShowRatingDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        // Because the default is true, a fresh install shows the dialog on the first call.
        return pref.getBoolean("isShowRatingDialog", true);
    }

    public static void openDeveloperPage(Context context) {
        String playAccount = "https://developer-page.example/";
        Uri uri = Uri.parse(playAccount);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * @param context context
     * @return true if the packageName is installed, otherwise false
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Walks the full list of installed packages, obtained with flags 0, and compares names
        // without regard to case.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    private static void disableRatingDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isShowRatingDialog", false);
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next shouldShowRatingDialog already reads false.
        editor.apply();
    }

    private static void showRatingDialog(Activity activity) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
        dialog.customView(R.layout.dialog_rating, true);

        String rateMe = activity.getResources().getString(R.string.rate_me);
        dialog.positiveText(rateMe);

        dialog.negativeText(android.R.string.no);
        // Declining closes the calling activity and leaves the flag set.
        dialog.onNegative((materialDialog, action) -> activity.finish());

        dialog.onPositive((materialDialog, action) -> {
            // The flag is cleared before the store opens, so the dialog stays off even when no
            // store can be launched.
            disableRatingDialog(activity);
            String packageName = App.getInstance().getPackageName();
            openStore(activity, packageName);
        });
        dialog.build().show();
    }

    /**
     * Returns true only when the dialog was shown. show() does not block, so this returns before
     * the user answers.
     */
    public static boolean showRatingIfNeeded(Activity activity) {
        if (shouldShowRatingDialog(activity)) {
            showRatingDialog(activity);
            return true;
        }
        return false;
    }
}
