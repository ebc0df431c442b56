/*
 * Puts an activity into immersive full screen, choosing the layout by whether the display has a
 * notch. hasNotchInScreen asks several vendor-specific probes in turn, built on reflection, a
 * system property, a system feature or a framework resource, and the probes that catch exceptions
 * fall back to false when their API is absent. fullScreen then sets system UI flags, a transparent
 * status bar and, from API 28, the cutout mode through reflection.
 * setFullScreenWindowLayoutInDisplayCutout is a separate, reflection-only route that adds a vendor
 * window flag.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kwai.common.internal.log.Flog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchUtils {

  private static final String TAG = NotchUtils.class.getSimpleName();

  public static void fullScreen(Activity activity) {
    // Below API 21 the window is left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int flag;
      boolean isNotch = hasNotchInScreen(activity);
      // With a notch the content stays below the status bar area while the bar is hidden; without
      // one the layout extends under the status bar, and FULLSCREEN is added at the end.
      if (isNotch) {
        // 全屏显示，刘海区域不显示内容
        flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
      } else {
        // 全屏显示，内容延伸到状态栏区域
        flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      }

      Window window = activity.getWindow();
      window.getDecorView().setSystemUiVisibility(flag);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.setStatusBarColor(Color.TRANSPARENT);

      WindowManager.LayoutParams wl = window.getAttributes();
      if (Build.VERSION.SDK_INT >= 28) {
        try {
          Class cls = wl.getClass();
          // Read by reflection; the static constant is fetched with get, which ignores its object
          // argument for a static field.
          Field fieldLayoutInDisplayCutoutMode = cls.getField("layoutInDisplayCutoutMode");
          Field fieldShortEdges = cls.getField(
              "LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
          fieldShortEdges.setAccessible(true);
          fieldLayoutInDisplayCutoutMode.set(wl, fieldShortEdges.get(WindowManager.LayoutParams.class));
        } catch (NoSuchFieldException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
      // Writes the edited attributes back to the window so the cutout mode change is applied.
      window.setAttributes(wl);

      if (!isNotch) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
            activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
      }
    }
  }

  public static boolean hasNotchInScreen(Context context) {
    // The probes run in this order and stop at the first true.
    return hasNotchInScreenForHuawei(context) || hasNotchInScreenForXiaoMi()
        || hasNotchInScreenForOppo(context) || hasNotchInScreenForVoio(context) ||
        hasNotchInScreenLenovo(context);
  }

  // Huawei
  private static boolean hasNotchInScreenForHuawei(Context context) {
    boolean ret = false;
    try {
      ClassLoader cl = context.getClassLoader();
      Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
      Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
      // If the class or method is absent the exception is swallowed and false is returned.
      ret = (Boolean) get.invoke(HwNotchSizeUtil);
    } catch (Exception e) {
    }
    return ret;
  }

  // OPPO
  private static boolean hasNotchInScreenForOppo(Context context) {
    return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }

  // vivo
  private static boolean hasNotchInScreenForVoio(Context context) {
    boolean hasNotch = false;
    try {
      ClassLoader cl = context.getClassLoader();
      Class ftFeature = cl.loadClass("com.util.FtFeature");
      Method get = ftFeature.getMethod("isFeatureSupport", int.class);
      hasNotch = (boolean) get.invoke(ftFeature, 0x00000020);
    } catch (Exception e) {
    }
    return hasNotch;
  }

  // xiaomi
  private static boolean hasNotchInScreenForXiaoMi() {
    boolean ret = false;
    String value = "";
    try {
      Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method getMethod = SystemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
      // Read with default "0"; only exactly "1" counts, so "0", "" or a failed read give false.
      value = (String) getMethod.invoke(null, "ro.miui.notch", "0");
      if (!TextUtils.isEmpty(value)) {
        ret = value.equals("1");
      }
    } catch (Exception e) {
      Flog.e(TAG, "hasNotchInScreenForXiaoMi e=" + e.getMessage());
    }
    return ret;
  }

  // lenovo
  private static boolean hasNotchInScreenLenovo(Context context) {
    boolean hasNotch = false;
    // getIdentifier returns 0 when the framework has no such resource, which is taken as no notch.
    int resId = context.getResources().getIdentifier("config_screen_has_notch", "bool",
        "android");
    if (resId != 0) {
      hasNotch = context.getResources().getBoolean(resId);
    }
    return hasNotch;
  }

  public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    Class layoutParamsExCls = null;
    Object layoutParamsExObj = null;
    Method method = null;
    try {
      layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
      Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
      layoutParamsExObj = con.newInstance(layoutParams);
      method = layoutParamsExCls.getMethod("addHwFlags", int.class);
      // Huawei flag that lets the window use the notch area
      method.invoke(layoutParamsExObj, 0x00010000);
    } catch (Exception e) {
      // Any reflection failure, for example on a device without this class, is only logged.
      Flog.e(TAG, "other Exception");
    }
  }
}
