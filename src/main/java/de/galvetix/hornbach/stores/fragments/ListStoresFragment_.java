/*
 * Wraps ListStoresFragment's lifecycle. onCreate registers this fragment on its own notifier, and
 * onCreateView falls back to stores_search_result_listview. onViewCreated fires onViewChanged,
 * which binds emptyListView, mainLayout and listView and then calls init(). refreshProgressDialog
 * is overridden so that the parent's version always runs later on the main thread, via a handler
 * on the main looper.
 */
package de.galvetix.hornbach.stores.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates stores_search_result_listview, binds its views, runs init() once they exist and posts
 * refreshProgressDialog() to the main thread.
 */
public final class ListStoresFragment_
    extends ListStoresFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered during onCreate and calls it on every onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null until then, and findViewById depends on it.
     */
    private View contentView_;
    /**
     * Tied to the main looper, so posted work runs on the UI thread whichever thread calls
     * refreshProgressDialog.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only while init_ registers, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no view yet, lookups return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // stores_search_result_listview is inflated only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.stores_search_result_listview, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Placed after super.onViewCreated, so binding and init() follow the parent's own
        // handling.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are bound before init() so it can use them; a missing id leaves that field
        // null.
        emptyListView = ((TextView) hasViews.findViewById(R.id.empty_list));
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.mainLayout));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        init();
    }

    @Override
    void refreshProgressDialog() {
        // Always posts, even from the main thread, so the parent's method runs later from the
        // message queue and never within the caller's stack.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches the parent's method; a plain call would
                // re-enter this override and post again.
                ListStoresFragment_.super.refreshProgressDialog();
            }

        });
    }

}
