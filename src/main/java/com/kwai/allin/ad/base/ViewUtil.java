/*
 * Gathers display helpers: dp and pixel conversion, screen size queries, and by-name resource
 * lookup that mirrors ResUtil, using the same getIdentifier path and the same reflective read of
 * R.styleable. Screen width and height come from the default display's metrics, while
 * getRealScreenSize asks for the full physical size where the platform allows it. All methods are
 * static and keep no state.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ViewUtil {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 15dp gives 22.5 +
     * 0.5 = 23.0, so the result is 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static int filterIdentifier(String name, String def, int id){
        return id;
    }

    public static int getAnim(Context context, String name){
        return getIdentifier(context, name, "anim");
    }

    public static int getColor(Context context, String name){
        return getIdentifier(context, name, "color");
    }

    public static int getDimen(Context context, String name){
        return getIdentifier(context, name, "dimen");
    }

    /**
     * With a null context or window manager, the fresh metrics come back unfilled, so the screen
     * size getters then report 0.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
        }
        return metrics;
    }

    public static int getDrawable(Context context, String name){
        return getIdentifier(context, name, "drawable");
    }

    public static final int getId(Context context, String name){
        return getIdentifier(context, name, "id");
    }

    /**
     * Same lookup as ResUtil: returns 0 when the name isn't found for that type in the app's
     * package.
     */
    private static int getIdentifier(Context context, String name, String res){
        Resources mResources = context.getResources();
        String mPackageName = context.getPackageName();
        int id = mResources.getIdentifier(name, res, mPackageName);
        return filterIdentifier(name, res, id);
    }

    public static int getLayout(Context context, String name){
        return getIdentifier(context, name, "layout");
    }

    public static int getRaw(Context context, String name){
        return getIdentifier(context, name, "raw");
    }

    /**
     * Unlike getDisplayMetrics, this needs a non-null context. From API 17 the platform's real
     * size is used. On 14 to 16 it falls back to the system display metrics, and below 14 the
     * point stays at 0,0.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(realSize);
        } else if (Build.VERSION.SDK_INT >= 14) {  // 支持14-16平台
            realSize.x = Resources.getSystem().getDisplayMetrics().widthPixels;
            realSize.y = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return realSize;
    }

    /**
     * Walks packageName.R's nested classes for the one named idres, then returns the public static
     * field with the given name. Returns null when either is absent or reflection fails.
     */
    private static Object getResourceId(Context context, String name, String idres) {
        String packageName = context.getPackageName();
        Class<?> rinnerclass = null;
        Object source = null;
        try {
            Class<?>[] innerClasses = Class.forName(packageName + ".R").getClasses();
            for (Class innerClass : innerClasses) {
                if (innerClass.getSimpleName().equals(idres)) {
                    rinnerclass = innerClass;
                    break;
                }
            }

            // 如果没有对应的R内部类则直接返回
            if (rinnerclass == null)
                return null;

            // 获取该内部类的所有变量
            Field[] fields = rinnerclass.getFields();
            for (Field field : fields) {
                String fieldname = field.getName();
                if (fieldname.equals(name)) {
                    System.out.println(fieldname);
                    source = field.get(null);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getString(Context context, String name){
        return getIdentifier(context, name, "string");
    }

    public static int getStyle(Context context, String name){
        return getIdentifier(context, name, "style");
    }

    /**
     * Meant for attribute index fields, which are ints. Group names resolve to arrays and go
     * through getStyleableArray.
     */
    public static int getStyleable(Context context, String name){
        return (Integer) getResourceId(context, name, "styleable");
    }

    public static int[] getStyleableArray(Context context, String name){
        return (int[]) getResourceId(context, name, "styleable");
    }

    /**
     * Inverse of dip2px with the same rounding: 25px at density 1.5 is 16.67 + 0.5 = 17.17, giving
     * 17.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
