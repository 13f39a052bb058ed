/*
 * Wraps StoreDetailsFragment's lifecycle. onCreate registers this fragment on its own notifier,
 * and onCreateView falls back to store_description. onViewCreated fires onViewChanged, which binds
 * the store text fields, the hours layout, the map image, the route button and the scroll view. It
 * then attaches the route button's click handler and only then calls init(). The notifier is
 * swapped in only around onCreate, so the registration stays with this fragment.
 */
package de.galvetix.hornbach.stores.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import by.alretia.android.common.fonts.CustomFontTextView;

import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates store_description, binds its views and the storeRoute click, and runs init() once they
 * exist.
 */
public final class StoreDetailsFragment_
    extends StoreDetailsFragment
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
        // store_description is inflated only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.store_description, container, false);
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
        // Views are bound before init() so it can fill them; a missing id leaves that field null.
        storeName = ((CustomFontTextView) hasViews.findViewById(R.id.storeName));
        storeStreet = ((CustomFontTextView) hasViews.findViewById(R.id.storeStreet));
        storeCity = ((CustomFontTextView) hasViews.findViewById(R.id.storeCity));
        storePhone = ((CustomFontTextView) hasViews.findViewById(R.id.storePhone));
        storeFax = ((CustomFontTextView) hasViews.findViewById(R.id.storeFax));
        storeEmail = ((CustomFontTextView) hasViews.findViewById(R.id.storeEmail));
        storeShopHours = ((LinearLayout) hasViews.findViewById(R.id.storeShopHours));
        storeRoute = ((Button) hasViews.findViewById(R.id.storeRoute));
        mapPicture = ((ImageView) hasViews.findViewById(R.id.mapPicture));
        storeDetailsLabel = ((CustomFontTextView) hasViews.findViewById(R.id.storeDetailsLabel));
        mainLayout = ((ScrollView) hasViews.findViewById(R.id.mainLayout));
        // The click handler is attached before init(), so the button works once init() has run;
        // storeRoute must exist in the layout, since a null here throws NullPointerException.
        storeRoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Calls the fragment's storeRoute() method, not the Button field of the same name.
                StoreDetailsFragment_.this.storeRoute();
            }

        });
        init();
    }

}
