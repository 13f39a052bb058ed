/*
 * Starts the action-bar web view screen. The parent's onCreate runs with this instance's notifier
 * current, and then the container layout is set. The setContentView override fires onViewChanged,
 * which calls init() with the layout in place. No views or extras are bound here.
 */
package de.galvetix.hornbach.info;

import android.os.Bundle;

import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the layout after WebViewActionBarActivity.onCreate and then runs init().
 */
public final class WebViewActionBarActivity_
    extends WebViewActionBarActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in and then restored so listeners registered during the parent's
        // onCreate go to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.container);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later setContentView call runs init() again, too.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

}
