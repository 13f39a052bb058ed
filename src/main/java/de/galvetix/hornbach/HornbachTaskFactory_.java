/*
 * Provides one shared HornbachTaskFactory, built on first request with the application context and
 * filled with its context and config fields.
 */
package de.galvetix.hornbach;

import android.content.Context;
import android.util.Log;

import de.galvetix.okm.OKMApplication;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HornbachTaskFactory_
    extends HornbachTaskFactory
{

    private Context context_;

    private static HornbachTaskFactory_ instance_;

    private HornbachTaskFactory_(Context context) {
        context_ = context;
    }

    /**
     * Creation is lazy: the first call builds the instance and later calls return it. The
     * view-change notifier is cleared during construction and restored afterwards.
     */
    public static HornbachTaskFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HornbachTaskFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context is set only when the application context is an OKMApplication; otherwise it
        // stays null and a warning is logged. config is set in both cases.
        if (context_ instanceof OKMApplication) {
            context = ((OKMApplication) context_);
        } else {
            Log.w("HornbachTaskFactory_", (("Due to Context class "+ context_.getClass().getSimpleName())+ ", the @RootContext OKMApplication won't be populated"));
        }
        config = HornbachConfiguration_.getInstance_(context_);
    }

}
