/*
 * Wraps InfoRouteFragment's lifecycle. onCreate registers this fragment on its own notifier, and
 * onCreateView falls back to route_info_listview. onViewCreated fires onViewChanged, which binds
 * mainLayout, routeName and listView and then calls init(). The notifier is swapped in only around
 * onCreate, so the registration stays with this fragment.
 */
package de.galvetix.hornbach.stores.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import by.alretia.android.common.fonts.CustomFontTextView;

import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates route_info_listview, binds its views and runs init() once they exist.
 */
public final class InfoRouteFragment_
    extends InfoRouteFragment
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
        // route_info_listview is inflated only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.route_info_listview, container, false);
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
        // All three views are bound before init() so it can fill them; a missing id leaves that
        // field null instead of failing here.
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.mainLayout));
        routeName = ((CustomFontTextView) hasViews.findViewById(R.id.routeName));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        init();
    }

}
