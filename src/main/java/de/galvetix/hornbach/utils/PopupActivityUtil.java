package de.galvetix.hornbach.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Sizes an activity's window to fractions of the screen, so it shows as a popup.
 */
public class PopupActivityUtil {

    private final Activity activity;

    private PopupActivityUtil(Activity activity) {
        this.activity = activity;
    }

    public static PopupActivityUtil getInstance(Activity activity) {
        return new PopupActivityUtil(activity);
    }

    public void setParams(float widthFraction, float heightFraction) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, a width of 1080 px and a fraction of 0.8 give 864 px. The cast truncates
        // toward zero.
        activity.getWindow().setLayout((int) (metrics.widthPixels * widthFraction),
                (int) (metrics.heightPixels * heightFraction));
    }
}
