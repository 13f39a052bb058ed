/*
 * Shows the online catalog page. The URL extra is copied into url before the parent's onCreate,
 * and the activity_online_kat layout is set after it. setContentView then notifies onViewChanged,
 * which calls init() once the views exist.
 */
package de.galvetix.hornbach;

import android.os.Bundle;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the URL extra before onCreate, sets the layout after it and then runs init().
 */
public final class PopupOnlineKatActivity_
    extends PopupOnlineKatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Callers must use this intent extra key for the catalog URL; if the key is absent or the
     * intent has no extras, url keeps the value it already had.
     */
    public static final String URL_EXTRA = "de.galvetix.okm.URL";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_online_kat);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null && extras_.containsKey(URL_EXTRA)) {
            url = extras_.getString(URL_EXTRA);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init() therefore runs after the layout is set, and runs again on any later
        // setContentView call.
        init();
    }

}
