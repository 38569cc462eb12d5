package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** Stand-in for the UniSDK sign-in/payment SDK's cutout helper: reads the window's display cutout (zeros where there is none). */
public class CutoutUtil {
    public static boolean hasCutout(Activity activity) {
        return !bounds(activity).isEmpty();
    }

    /** Width and height of the cutout's bounds. */
    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect r = bounds(activity);
        return new int[]{r.width(), r.height()};
    }

    /** Left, top, right and bottom of the cutout's bounds. */
    public static int[] getCutoutPosition(Activity activity) {
        Rect r = bounds(activity);
        return new int[]{r.left, r.top, r.right, r.bottom};
    }

    private static Rect bounds(Activity activity) {
        Rect r = new Rect();
        if (Build.VERSION.SDK_INT < 28) {
            return r;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            for (Rect b : cutout.getBoundingRects()) {
                r.union(b);
            }
        }
        return r;
    }
}
