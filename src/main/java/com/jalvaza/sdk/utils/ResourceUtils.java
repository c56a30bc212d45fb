/*
 * Resolves resource ids by name at runtime with Resources.getIdentifier in the host app's package,
 * so the SDK can find layouts, views, strings, drawables, colors and styles bundled into whichever
 * app contains it. Each getIdentifier-based method returns 0 when the name is not found. The two
 * styleable methods instead read the app's generated R$styleable class by reflection and return
 * null or 0 on any failure.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * 获取资源id的工具类。
 */
public class ResourceUtils {


    /**
     * 获得某个资源id
     * @param context
     * @param resType
     * @param name
     * @return
     */
    public static int getResourceId(Context context, String resType, String name){
        // The type string selects the resource folder, such as "layout" or "id", and the search is
        // limited to the calling app's package.
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, resType.toString(), packageName);

        return resId;
    }
    
    /**
     * Despite sharing its name with the three-argument form, this looks up only resources of type
     * "id".
     */
    public static int getResourceId(Context context, String name) {
        return getIdResource(context, name);
    }

    /**
     * Despite its name, this accepts any resource type and simply forwards to getResourceId.
     */
    public static int getIdResource(Context context, String resType, String name) {
        return getResourceId(context, resType, name);
    }

    /**
     * Another entry point for the same "id" lookup as getIdResource(context, name).
     */
    public static int getId(Context context, String name) {
        return getIdResource(context, name);
    }

    /**
     * 获得某个id
     * @param context
     * @param name
     * @return
     */
    public static int getIdResource(Context context, String name)
    {
        final String IDENTIFIER = "id";
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, IDENTIFIER, packageName);
        
        return resId;
    }
    
    /**
     * 获得某个字符串的ID
     * @param context
     * @param name
     * @return
     */
    public static int getStringResource(Context context, String name)
    {
        final String IDENTIFIER = "string";
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int stringId = resources.getIdentifier(name, IDENTIFIER, packageName);
        
        return stringId;
    }
    
    /**
     * 获得某个Drawable的ID
     * @param context
     * @param name
     * @return
     */
    public static int getDrawableResource(Context context, String name)
    {
        final String IDENTIFIER = "drawable";
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int drawable = resources.getIdentifier(name, IDENTIFIER, packageName);
        return drawable;
    }
    
    /**
     * 获得某个color的ID
     * @param context
     * @param name
     * @return
     */
    public static int getColorResource(Context context, String name)
    {
        final String IDENTIFIER = "color";
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int color = resources.getIdentifier(name, IDENTIFIER, packageName);
        
        return color;
    }
    
    
    /**
     * 获得某个layout的ID
     * @param context
     * @param name
     * @return
     */
    public static int getLayoutResource(Context context, String name)
    {
        final String IDENTIFIER = "layout";
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int layout = resources.getIdentifier(name, IDENTIFIER, packageName);
        
        return layout;
    }
    
    /**
     * 获得 style 样式
     * @param context
     * @param name
     * @return
     */
    public static int getStyleResource(Context context, String name)
    {
        final String IDENTIFIER = "style";
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int style = resources.getIdentifier(name, IDENTIFIER, packageName);
        
        return style;
    }
    
    
    public final static int[] getStyleableArray(Context cxt, String name) {
        String pckName = (cxt != null) ? cxt.getPackageName() : null;
        try {
            // The class name is built from the package name; with a null context it becomes
            // "null.R$styleable", which fails to load and falls through to the catch.
            Class<?> rStyleable = Class.forName(pckName + ".R$styleable");
            Field field = rStyleable.getDeclaredField(name);
            // Styleable fields are static, so they are read with a null instance.
            return (int[]) ((field != null) ?  field.get(null) : null);
        } catch (Throwable e) {
            // can't find
            return null;
        }
    }

    public final static int getStyleableInt(Context cxt, String name) {
        String pckName = (cxt != null) ? cxt.getPackageName() : null;
        try {
            Class<?> rStyleable = Class.forName(pckName + ".R$styleable");
            Field field = rStyleable.getDeclaredField(name);
            // A field that is not an Integer, such as a styleable array, fails the cast and, like
            // every other error here, yields 0.
            return (field != null) ? ((Integer) field.get(null)).intValue() : 0;
        } catch (Throwable e) {
            // can't find
            return 0;
        }
    }

}
