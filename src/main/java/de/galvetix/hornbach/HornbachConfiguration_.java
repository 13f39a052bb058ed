/*
 * Singleton wrapper for HornbachConfiguration. getInstance_ builds the only instance on the first
 * call, storing the application context rather than the caller's context. It copies that context
 * into the inherited field and runs init() before returning, so baseDir is set for every later
 * caller.
 */
package de.galvetix.hornbach;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HornbachConfiguration_
    extends HornbachConfiguration
{

    private static HornbachConfiguration_ instance_;
    private Context context_;

    private HornbachConfiguration_(Context context) {
        context_ = context;
    }

    public static HornbachConfiguration_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards,
            // so construction registers nothing with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HornbachConfiguration_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        init();
    }

}
