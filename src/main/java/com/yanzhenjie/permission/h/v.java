package com.yanzhenjie.permission.h;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import java.io.IOException;

/**
 * Answers permission checks by running one probe per permission. The small static methods below
 * each build one probe and return its a() result.
 */
public final class v implements k {

  private static boolean a() throws IOException {
    return new t().a();
  }

  private static boolean a(Context context) throws IOException {
    return new e_2(context).a();
  }

  private static boolean b() throws IOException {
    return new u().a();
  }

  private static boolean b(Context context) throws IOException {
    return new i(context).a();
  }

  private static boolean c(Context context) throws IOException {
    return new j(context).a();
  }

  private static boolean d(Context context) throws IOException {
    return new a_2(context).a();
  }

  private static boolean e(Context context) throws IOException {
    return new c_2(context).a();
  }

  private static boolean f(Context context) throws IOException {
    return new f(context).a();
  }

  private static boolean g(Context context) throws IOException {
    return new m(context).a();
  }

  private static boolean h(Context context) throws IOException {
    return new r(context).a();
  }

  private static boolean i(Context context) throws IOException {
    return new n(context).a();
  }

  private static boolean j(Context context) throws IOException {
    return new o(context).a();
  }

  private static boolean k(Context context) throws IOException {
    return new p(context).a();
  }

  private static boolean l(Context context) throws IOException {
    return new q(context).a();
  }

  private static boolean m(Context context) throws IOException {
    return new b_2(context).a();
  }

  private static boolean n(Context context) throws IOException {
    return new d_2(context).a();
  }

  /**
   * This probe is built from the ContentResolver rather than the Context.
   */
  private static boolean o(Context context) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    return new g(contentResolver).a();
  }

  /**
   * 检查所有权限
   */
  @Override
  public boolean a(Context context, String... permissions) {
    // 5.0以下的全部通过。
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return true;
    }

    // An empty list returns true. Checking stops at the first denied permission, so later ones are
    // never probed.
    for (String permission : permissions) {
      if (!a(context, permission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * 检查一条权限
   */
  private boolean a(Context context, String permission) {
    try {
      // Switching on a null permission throws NullPointerException, which the catch below reports
      // as denied.
      switch (permission) {
        // 日历相关的权限组。
        case Manifest.permission.READ_CALENDAR: {
          return d(context);
        }
        case Manifest.permission.WRITE_CALENDAR: {
          return m(context);
        }

        // 相机相关的权限组。
        case Manifest.permission.CAMERA: {
          return a(context);
        }

        // 通讯录相关的权限组。
        case Manifest.permission.READ_CONTACTS: {
          return f(context);
        }
        case Manifest.permission.WRITE_CONTACTS: {
          return o(context);
        }
        case Manifest.permission.GET_ACCOUNTS: {
          // Permissions answered true here are reported as granted without any probe.
          return true;
        }

        // 定位相关的权限组。
        case Manifest.permission.ACCESS_COARSE_LOCATION: {
          return b(context);
        }
        case Manifest.permission.ACCESS_FINE_LOCATION: {
          return c(context);
        }

        // 录音相关的权限组。
        case Manifest.permission.RECORD_AUDIO: {
          return i(context);
        }

        // 读取电话状态相关的权限组。
        case Manifest.permission.READ_PHONE_STATE: {
          return g(context);
        }
        case "android.permission.CALL_PHONE": {
          return true;
        }
        case "android.permission.READ_CALL_LOG": {
          return e(context);
        }
        case "android.permission.WRITE_CALL_LOG": {
          return n(context);
        }
        case "com.android.voicemail.permission.ADD_VOICEMAIL": {
          return true;
        }
        case "android.permission.USE_SIP": {
          return l(context);
        }
        case "android.permission.PROCESS_OUTGOING_CALLS": {
          return true;
        }

        // 传感器相关的权限组。
        case "android.permission.BODY_SENSORS": {
          return k(context);
        }

        // 运动相关的权限组。
        case Manifest.permission.ACTIVITY_RECOGNITION: {
          return j(context);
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
            return h(context);
        }
        case "android.permission.RECEIVE_SMS": {
          return true;
        }

        // 存储相关的权限组。
        case Manifest.permission.READ_EXTERNAL_STORAGE: {
          return a();
        }
        case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
          return b();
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
