/*
 * Resolves app resources by name at run time, mostly through Resources.getIdentifier against the
 * host app's package, and reads asset files into strings. Styleable entries can't be found that
 * way, so they are read by reflection from the nested classes of the app's generated R class. No
 * state is kept between calls.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public final class ResUtil {

    /**
     * Passes the looked-up id through unchanged; every getIdentifier result goes through here.
     */
    private static int filterIdentifier(String name, String def, int id){
        return id;
    }

    public static int getAnim(Context context, String name){
        return getIdentifier(context, name, "anim");
    }

    /**
     * Lines are joined with no separator, so a file with the lines "{" and "}" comes back as "{}".
     * Any failure, such as a missing asset, prints the trace and yields null.
     */
    public static String getAssetConfigs(Context context, String fileName) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            AssetManager am = context.getAssets();
            inputStreamReader = new InputStreamReader(am.open(fileName));
            reader = new BufferedReader(inputStreamReader);
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            // Close failures are swallowed, so one failing close doesn't stop the other or replace
            // the method's result.
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (IOException e) {
            }

            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            }
            catch (IOException e) {
            }
        }
        return null;
    }

    public static int getColor(Context context, String name){
        return getIdentifier(context, name, "color");
    }

    public static int getDimen(Context context, String name){
        return getIdentifier(context, name, "dimen");
    }

    public static int getDrawable(Context context, String name){
        return getIdentifier(context, name, "drawable");
    }

    public static final int getId(Context context, String name){
        return getIdentifier(context, name, "id");
    }

    /**
     * Returns 0 when no resource of that name and type exists in the app's package, as
     * Resources.getIdentifier does.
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
     * Finds the nested class of packageName.R whose simple name equals idres, then reads the
     * public static field with the given name. Returns null when the class or field is missing or
     * reflection throws.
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

    public static int getString(Context context, String name){
        return getIdentifier(context, name, "string");
    }

    public static int getStyle(Context context, String name){
        return getIdentifier(context, name, "style");
    }

    /**
     * Styleable attribute indexes are int fields, so this suits names of single attributes. Group
     * names hold arrays and belong to getStyleableArray.
     */
    public static int getStyleable(Context context, String name){
        return (Integer) getResourceId(context, name, "styleable");
    }

    /**
     * A declare-styleable group name maps to an int[] of attribute ids in R.styleable.
     */
    public static int[] getStyleableArray(Context context, String name){
        return (int[]) getResourceId(context, name, "styleable");
    }
}
