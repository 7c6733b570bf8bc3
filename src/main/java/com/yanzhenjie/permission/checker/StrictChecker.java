/*
 * Maps each runtime permission name to a probe that performs the operation the permission guards,
 * and counts the permission as held only if that operation succeeds. The public hasPermission
 * walks the list and hands each name to the private overload, whose switch picks a static helper.
 * Every helper builds a fresh probe, so nothing is kept between calls. A probe that returns false
 * or throws means denied, while names the switch answers directly or does not list are granted
 * without any operation.
 */
package com.yanzhenjie.permission.checker;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import java.io.IOException;

/**
 * Answers permission checks by running one probe per permission. The small static methods below
 * each build one probe and return its test() result.
 */
public final class StrictChecker implements PermissionChecker {

  /**
   * Every helper declares IOException so that all of them can be called inside the single try in
   * the private hasPermission, where the catch absorbs it.
   */
  private static boolean checkReadStorage() throws IOException {
    return new StorageReadProbe().test();
  }

  /**
   * CameraProbe returns true whenever Camera.open returns, so a refused camera shows up only as an
   * exception.
   */
  private static boolean checkCamera(Context context) throws IOException {
    return new CameraProbe(context).test();
  }

  private static boolean checkWriteStorage() throws IOException {
    return new StorageWriteProbe().test();
  }

  /**
   * The location helpers likewise ignore the location they read and fail only by throwing.
   */
  private static boolean checkCoarseLocation(Context context) throws IOException {
    return new LocationCoarseProbe(context).test();
  }

  private static boolean checkFineLocation(Context context) throws IOException {
    return new LocationFineProbe(context).test();
  }

  private static boolean checkReadCalendar(Context context) throws IOException {
    return new CalendarReadProbe(context).test();
  }

  private static boolean checkReadCallLog(Context context) throws IOException {
    return new CallLogReadProbe(context).test();
  }

  private static boolean checkReadContacts(Context context) throws IOException {
    return new ContactsReadProbe(context).test();
  }

  private static boolean checkReadPhoneState(Context context) throws IOException {
    return new PhoneStateReadProbe(context).test();
  }

  private static boolean checkReadSms(Context context) throws IOException {
    return new SmsReadProbe(context).test();
  }

  private static boolean checkRecordAudio(Context context) throws IOException {
    return new RecordAudioProbe(context).test();
  }

  private static boolean checkActivityRecognition(Context context) throws IOException {
    return new ActivityRecognitionProbe(context).test();
  }

  /**
   * BodySensorsProbe listens through ActivityRecognitionProbe.listen with the heart rate sensor
   * type.
   */
  private static boolean checkBodySensors(Context context) throws IOException {
    return new BodySensorsProbe(context).test();
  }

  /**
   * SipProbe always returns true, so USE_SIP is reported as granted without any operation.
   */
  private static boolean checkSip(Context context) throws IOException {
    return new SipProbe(context).test();
  }

  /**
   * The three write helpers insert a row and delete it again; a null row URI from the insert means
   * denied.
   */
  private static boolean checkWriteCalendar(Context context) throws IOException {
    return new CalendarWriteProbe(context).test();
  }

  private static boolean checkWriteCallLog(Context context) throws IOException {
    return new CallLogWriteProbe(context).test();
  }

  /**
   * This probe is built from the ContentResolver rather than the Context.
   */
  private static boolean checkWriteContacts(Context context) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    return new ContactsWriteProbe(contentResolver).test();
  }

  /**
   * 检查所有权限
   */
  @Override
  public boolean hasPermission(Context context, String... permissions) {
    // 5.0以下的全部通过。
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // Build.VERSION_CODES.LOLLIPOP is API level 21, so on a device reporting 19, say, this
      // returns before the loop and no probe runs.
      return true;
    }

    // An empty list returns true. Checking stops at the first denied permission, so later ones are
    // never probed.
    for (String permission : permissions) {
      // Each name is probed anew, so a duplicate such as CAMERA listed twice opens the camera
      // twice.
      if (!hasPermission(context, permission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * 检查一条权限
   */
  private boolean hasPermission(Context context, String permission) {
    try {
      // Switching on a null permission throws NullPointerException, which the catch below reports
      // as denied.
      switch (permission) {
        // 日历相关的权限组。
        case Manifest.permission.READ_CALENDAR: {
          // READ_CALENDAR runs an _ID query on the calendars table; a null cursor gives false.
          return checkReadCalendar(context);
        }
        case Manifest.permission.WRITE_CALENDAR: {
          return checkWriteCalendar(context);
        }

        // 相机相关的权限组。
        case Manifest.permission.CAMERA: {
          return checkCamera(context);
        }

        // 通讯录相关的权限组。
        case Manifest.permission.READ_CONTACTS: {
          return checkReadContacts(context);
        }
        case Manifest.permission.WRITE_CONTACTS: {
          return checkWriteContacts(context);
        }
        case Manifest.permission.GET_ACCOUNTS: {
          // Permissions answered true here are reported as granted without any probe.
          return true;
        }

        // 定位相关的权限组。
        case Manifest.permission.ACCESS_COARSE_LOCATION: {
          // ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION differ only in the provider they ask:
          // passive versus GPS.
          return checkCoarseLocation(context);
        }
        case Manifest.permission.ACCESS_FINE_LOCATION: {
          return checkFineLocation(context);
        }

        // 录音相关的权限组。
        case Manifest.permission.RECORD_AUDIO: {
          return checkRecordAudio(context);
        }

        // 读取电话状态相关的权限组。
        case Manifest.permission.READ_PHONE_STATE: {
          return checkReadPhoneState(context);
        }
        // Literal names and Manifest constants match alike, since a switch on a String compares
        // with equals.
        case "android.permission.CALL_PHONE": {
          return true;
        }
        case "android.permission.READ_CALL_LOG": {
          return checkReadCallLog(context);
        }
        case "android.permission.WRITE_CALL_LOG": {
          return checkWriteCallLog(context);
        }
        case "com.android.voicemail.permission.ADD_VOICEMAIL": {
          return true;
        }
        case "android.permission.USE_SIP": {
          return checkSip(context);
        }
        case "android.permission.PROCESS_OUTGOING_CALLS": {
          return true;
        }

        // 传感器相关的权限组。
        case "android.permission.BODY_SENSORS": {
          return checkBodySensors(context);
        }

        // 运动相关的权限组。
        case Manifest.permission.ACTIVITY_RECOGNITION: {
          return checkActivityRecognition(context);
        }

        // 短信相关的权限组。
        case "android.permission.SEND_SMS": {
          return true;
        }
        case "android.permission.RECEIVE_MMS": {
          return true;
        }
        case "android.permission.RECEIVE_WAP_PUSH": {
          return true;
        }
        case "android.permission.READ_SMS": {
            // READ_SMS is the only SMS permission here that runs a probe; the other four SMS
            // permissions return true.
            return checkReadSms(context);
        }
        case "android.permission.RECEIVE_SMS": {
          return true;
        }

        // 存储相关的权限组。
        case Manifest.permission.READ_EXTERNAL_STORAGE: {
          // READ_EXTERNAL_STORAGE is true when listing the external storage directory returns a
          // non-null array, which an empty directory also does.
          return checkReadStorage();
        }
        case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
          // WRITE_EXTERNAL_STORAGE: if the marker file already exists, only its deletion is tried;
          // otherwise creating it and then deleting it must both succeed.
          return checkWriteStorage();
        }
      }
      // Any permission not listed above is also reported as granted.
      return true;
    } catch (Throwable e) {
      // Any failure inside a probe, including IOException, counts as denied rather than
      // propagating.
      return false;
    }
  }

}
