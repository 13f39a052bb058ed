/*
 * Drives the catalog main screen fragment. onCreate makes this instance's notifier current, and
 * init_ then registers the fragment and creates hornbachPreferences and configuration from the
 * host activity, all before the parent's onCreate. onCreateView supplies main_fragment unless the
 * parent returns its own view. onViewCreated fires the notifier, so onViewChanged binds twelve
 * views, attaches five click handlers and calls init(). checkUseCurrentLocation is queued to the
 * main thread and deleteArchiveAndFiles to a background thread, so both return before their work
 * runs.
 */
package de.galvetix.hornbach.mainscreen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import by.alretia.android.common.fonts.CustomFontTextView;

import de.galvetix.hornbach.HornbachConfiguration_;
import de.galvetix.hornbach.HornbachPreferences_;
import de.galvetix.hornbach.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the configuration and preferences, inflates main_fragment, binds its views and clicks
 * and runs init(); checkUseCurrentLocation runs on the main thread, deleteArchiveAndFiles off it.
 */
public final class MainHornbachFragment_
    extends MainHornbachFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is usable here because onCreate runs with the fragment attached, so both
        // objects exist by the time the parent's onCreate runs.
        hornbachPreferences = new HornbachPreferences_(getActivity());
        configuration = HornbachConfiguration_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        buttonDownloadCatalog = ((Button) hasViews.findViewById(R.id.buttonDownloadCatalog));
        locationUpdate = ((ImageButton) hasViews.findViewById(R.id.locationUpdate));
        cancelButton = ((ImageButton) hasViews.findViewById(R.id.cancelButton));
        percentage = ((TextView) hasViews.findViewById(R.id.percentage));
        buttonOpenCatalog = ((Button) hasViews.findViewById(R.id.buttonOpenCatalog));
        buttonOpenOnlineCatalog = ((Button) hasViews.findViewById(R.id.buttonOpenOnlineCatalog));
        downloadCatalogLayout = ((RelativeLayout) hasViews.findViewById(R.id.downloadCatalogLayout));
        downloadingCatalogLayout = ((RelativeLayout) hasViews.findViewById(R.id.downloadingCatalogLayout));
        catalogDescriptionFirst = ((CustomFontTextView) hasViews.findViewById(R.id.catalogDescriptionFirst));
        listCities = ((Spinner) hasViews.findViewById(R.id.listCities));
        downloadedText = ((TextView) hasViews.findViewById(R.id.downloadedText));
        // All five buttons must exist in the layout, because setOnClickListener is called on each
        // bound field without a null check.
        locationUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainHornbachFragment_.this.locationUpdate();
            }

        });
        buttonDownloadCatalog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainHornbachFragment_.this.buttonDownloadCatalog();
            }

        });
        buttonOpenCatalog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainHornbachFragment_.this.buttonOpenCatalog();
            }

        });
        buttonOpenOnlineCatalog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainHornbachFragment_.this.buttonOpenOnlineCatalog();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainHornbachFragment_.this.cancelButtonClicked();
            }

        });
        // init() runs after the views and listeners are in place.
        init();
    }

    /**
     * Overrides the package-private parent method. The caller gets control back at once, and the
     * parent's check runs on a later main-loop turn, even when it is called from the UI thread.
     */
    @Override
    void checkUseCurrentLocation() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // super is named through MainHornbachFragment_ so the inner Runnable reaches the
                // parent version and not this override, which would only post again.
                MainHornbachFragment_.super.checkUseCurrentLocation();
            }

        });
    }

    /**
     * Queues the parent's deletion on BackgroundExecutor with an empty id, no delay and an empty
     * serial key, so the caller is not blocked. Because it runs off the main thread, the parent
     * method must not touch views.
     */
    @Override
    public void deleteArchiveAndFiles(final String externalId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainHornbachFragment_.super.deleteArchiveAndFiles(externalId);
                } catch (Throwable e) {
                    // A failure in the deletion is passed to the default uncaught-exception
                    // handler for the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
