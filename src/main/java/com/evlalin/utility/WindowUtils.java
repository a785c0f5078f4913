package com.evlalin.utility;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class WindowUtils {

    /**
     * Colours the status bar; versions before Lollipop have no coloured status bar and are left
     * alone.
     */
    public static void tintStatusBar(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the window does not draw the status bar background, and the colour
            // set below would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * The status bar shade of a colour: the same hue, a fifth darker.
     */
    public static int toStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value is scaled: a value of 1.0 becomes 0.8, and hue and saturation stay as
        // they were.
        hsv[2] *= 0.8f;
        // The HSV array holds no alpha, so the original alpha is passed back in.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
