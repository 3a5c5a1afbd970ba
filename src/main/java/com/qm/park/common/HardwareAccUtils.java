/*
 * Static helpers that switch hardware-accelerated drawing on or off for an activity window or a
 * single View, and that check whether a View or Canvas is accelerated. Each method first checks
 * the running API level and does nothing, or returns a default, on older releases. View and Canvas
 * methods are reached through reflection, and reflection failures are printed and swallowed rather
 * than thrown. The three layer-type helpers all route through setViewLayerType.
 */
package com.qm.park.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 硬件加速设置
 *
 */
public class HardwareAccUtils {

    /**
     * 给LocalWindowManager设置硬件加速关闭
     * API Level 15
     *
     * @param acyivity
     */
    @SuppressLint("NewApi")
    public static void closeHardwareAcceleratedOnWindow(Activity acyivity) {
        // Runs only on exactly API 15; every other level returns without touching the window.
        if (android.os.Build.VERSION.SDK_INT == 15) {
            try {
                WindowManager wm = (WindowManager) acyivity.getWindow()
                        .getWindowManager();
                // The field is written only when the window manager's runtime class is the nested
                // LocalWindowManager; any other implementation is left alone.
                if (wm.getClass().getName()
                        .equals("android.view.Window$LocalWindowManager")) {
                    Class<?> localwm = Class
                            .forName("android.view.Window$LocalWindowManager");
                    Field hardwareAccelerated = localwm
                            .getDeclaredField("mHardwareAccelerated");
                    // setAccessible lifts Java access checks so the field can be written even if
                    // it is not public; a missing class or field lands in the catch below and
                    // leaves the window unchanged.
                    hardwareAccelerated.setAccessible(true);
                    hardwareAccelerated.setBoolean(wm, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给Window设置硬件加速开启
     * API Level 14
     *
     * @param activity
     */
    @SuppressLint("NewApi")
    public static void openHardwareAcceleratedOnWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Passing the same value as flag and mask sets only this bit and leaves the
                // window's other flags as they were.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给View关闭硬件加速
     * @param view
     */
    @SuppressLint("NewApi")
    public static void setLayerTypeAsNone(View view) {
        // View.LAYER_TYPE_NONE  is supported on API level 11 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setViewLayerType(view, View.LAYER_TYPE_NONE);
        }
    }

    /**
     * 给View设置软件加速
     * @param view
     */
    @SuppressLint("NewApi")
    public static void setLayerTypeAsSoftware(View view){
        //	View.LAYER_TYPE_SOFTWARE  is supported on API level 11 and higher.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setViewLayerType(view, View.LAYER_TYPE_SOFTWARE);
        }
    }

    /**
     * 给View设置硬件加速
     * @param view
     */
    @SuppressLint("NewApi")
    public static void setLayerTypeAsHardware(View view){
        //	View.LAYER_TYPE_HARDWARE  is supported on API level 11 and higher.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            boolean isAcce;
            try {
                // Asks the View whether it is already accelerated; a hardware layer is requested
                // only when it is not, so an accelerated View keeps its current layer type.
                Method  isAcceMethod = View.class.getMethod("isHardwareAccelerated");
                isAcce = (Boolean) isAcceMethod.invoke(view);
                if(!isAcce){
                    setViewLayerType(view, View.LAYER_TYPE_HARDWARE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给View设置LayerType
     * @param view
     * @param type
     */
    @SuppressLint("NewApi")
    public static void setViewLayerType(View view , int type){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            try{
                // Looks up setLayerType(int, Paint) and calls it with a null Paint; the four
                // listed reflection exceptions are printed and the layer stays as it was.
                Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class,Paint.class);
                setLayerTypeMethod.invoke(view, type,null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取View的LayerType
     *
     * @param view
     * @return
     */
    @SuppressLint("NewApi")
    public static int getViewLayerType(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method getLayerTypeMethod = View.class
                        .getMethod("getLayerType");
                // Unboxes the reflected result; below API 11 or on a reflection failure the method
                // falls through to 0, the value of View.LAYER_TYPE_NONE, so a failure reads the
                // same as no layer.
                return (Integer) getLayerTypeMethod.invoke(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * 检测view是否硬件加速开启
     * @param view
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean isHardwareAccelerated(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                @SuppressWarnings("JavaReflectionMemberAccess")
                Method isHardwareAccelerated = View.class
                        .getMethod("isHardwareAccelerated");
                // Returns false below API 11 or when the reflective call fails, so false means
                // either not accelerated or unknown.
                return (Boolean) isHardwareAccelerated.invoke(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 检测canvas是否硬件加速开启
     * @param canvas
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean isHardwareAccelerated(Canvas canvas) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                @SuppressWarnings("JavaReflectionMemberAccess")
                Method isHardwareAccelerated = Canvas.class
                        .getMethod("isHardwareAccelerated");
                // Same pattern as the View overload, but it queries the Canvas; a failed lookup or
                // call yields false.
                return (Boolean) isHardwareAccelerated.invoke(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
