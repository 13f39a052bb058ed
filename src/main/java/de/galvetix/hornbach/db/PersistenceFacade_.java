/*
 * Keeps one shared PersistenceFacade, built with the application context the first time
 * getInstance_ is called.
 */
package de.galvetix.hornbach.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersistenceFacade_
    extends PersistenceFacade
{

    private Context context_;

    private static PersistenceFacade_ instance_;

    private PersistenceFacade_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Passing the application context means the database helper obtained in the superclass
     * constructor is tied to the application, not to the caller's activity.
     */
    public static PersistenceFacade_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PersistenceFacade_(context.getApplicationContext());
            instance_ .init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Left empty: all setup happens in the PersistenceFacade constructor.
     */
    private void init_() {
    }

}
