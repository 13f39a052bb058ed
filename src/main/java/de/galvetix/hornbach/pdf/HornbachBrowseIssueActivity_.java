/*
 * Opens a catalog issue for browsing. Everything init_ sets is ready when the parent's onCreate
 * runs, but the views are not. progressBar, pageNumberView and pageModeSwitcher are bound only
 * when activity_browse_issue is set afterwards and setContentView notifies onViewChanged, which
 * also wires the switcher click and calls init(). goToPage and openOrCloseThumbnails are posted to
 * the main looper, so they may be called from any thread and take effect later.
 */
package de.galvetix.hornbach.pdf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachConfiguration_;
import de.galvetix.hornbach.HornbachFragmentFactory_;
import de.galvetix.hornbach.HornbachPreferences_;
import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans, preferences and the catalog id extra before HornbachBrowseIssueActivity.onCreate
 * runs, sets its layout afterwards, then binds its views and click and posts @UiThread calls.
 */
public final class HornbachBrowseIssueActivity_
    extends HornbachBrowseIssueActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the issue's external id; without this key, issueId keeps the value it already had.
     */
    public static final String ISSUE_ID_EXTRA = "de.galvetix.okm.EXTERNAL_ID";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_browse_issue);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Preferences and extras come first, then application, fragment factory and configuration;
        // each is assigned before the parent's onCreate.
        hornbachPreferences = new HornbachPreferences_(this);
        injectExtras_();
        application = ((HornbachApplication) getApplication());
        fragmentFactory = HornbachFragmentFactory_.getInstance_(this);
        configuration = HornbachConfiguration_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        pageNumberView = ((TextView) hasViews.findViewById(R.id.page_number));
        pageModeSwitcher = ((ImageView) hasViews.findViewById(R.id.pageModeSwitcher));
        // pageModeSwitcher must be present in the layout, because the listener is set on it
        // without a null check.
        pageModeSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HornbachBrowseIssueActivity_.this.pageModeSwitcherClicked();
            }

        });
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null && extras_.containsKey(ISSUE_ID_EXTRA)) {
            issueId = extras_.getString(ISSUE_ID_EXTRA);
        }
    }

    @Override
    protected void goToPage(final int pageNumber) {
        // For example, a call with pageNumber 5 from a worker thread returns at once, and the
        // parent turns to page 5 on the UI thread. The parameter is final so the Runnable can
        // capture it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HornbachBrowseIssueActivity_.super.goToPage(pageNumber);
            }

        });
    }

    @Override
    protected void openOrCloseThumbnails() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Posted like goToPage, so several calls run in call order on the main looper.
                HornbachBrowseIssueActivity_.super.openOrCloseThumbnails();
            }

        });
    }

}
