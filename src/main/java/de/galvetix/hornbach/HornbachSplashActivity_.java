/*
 * Builds the splash screen: prefs, configuration and taskFactory are set before the parent's
 * onCreate runs, so that onCreate can already use them. Afterwards the screen_saver layout is set,
 * and the setContentView override fires the notifier so progressBar is filled.
 */
package de.galvetix.hornbach;

import android.os.Bundle;
import android.widget.ProgressBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and preferences before onCreate, binds the views once the layout is set.
 */
public final class HornbachSplashActivity_
    extends HornbachSplashActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made the current one while the parent's onCreate runs and
        // the previous one is restored afterwards, so listeners registered in between land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.screen_saver);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new HornbachPreferences_(this);
        configuration = HornbachConfiguration_.getInstance_(this);
        taskFactory = HornbachTaskFactory_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after each setContentView call; progressBar stays null until then.
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
    }

}
