/*
 * Switches the status bar between dark and light icon styles. It first tries vendor-specific hooks
 * reached through reflection and then the platform flag. StatusBarLightMode calls the two vendor
 * methods in order, stops at the first that reports success and returns a code naming the path
 * that applied.
 */
package galteren.hey;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarColor {
    //更改小米手机状态栏，若成功则返回true
    public static boolean MIUISetStatusBarLightMode(Window window, boolean flag) {
        // Starts true and becomes false for a null window or any reflection failure, such as the
        // vendor class being absent.
        boolean result = true;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (flag) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    //更改魅族手机状态栏，若成功则返回true
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        // Starts false and becomes true only after the changed attributes are applied; any
        // exception leaves it false.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag=null;
                try {
                    darkFlag=Class.forName("android.view.WindowManager$LayoutParams")
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                Field meizuFlags=null;
                try {
                    meizuFlags=Class.forName("android.view.WindowManager$LayoutParams")
                        .getDeclaredField("meizuFlags");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null receiver. The flags word comes
                // from this window's own attributes, and only that one bit changes before it is
                // written back.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Passing lp back through setAttributes applies the changed flags to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
    
    //依次尝试小米、魅族和原生方式
    public static int StatusBarLightMode(Activity activity,Boolean dark){
        // Returns 1 for the first vendor hook and 2 for the second. It returns 3 for the platform
        // flag on API 23 and up, and 0 below API 19 or when nothing applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(MIUISetStatusBarLightMode(activity.getWindow(),dark)){
                return 1;
            }                  
            else
                if(FlymeSetStatusBarLightMode(activity.getWindow(),dark)){
                    return 2;}
                else
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A true dark sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR together with
                        // layout-fullscreen; false clears every visibility flag by writing 0.
                        if(dark){
                            activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }else activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        return 3;
            }

            }
            return 0;
    }
    
}
