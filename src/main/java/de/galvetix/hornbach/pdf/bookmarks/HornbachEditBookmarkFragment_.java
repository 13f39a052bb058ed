/*
 * Provides the bookmark editing fragment's view. onCreate makes this instance's notifier current
 * while registering it, and onCreateView returns the parent's view or inflates
 * fragment_edit_bookmark. onViewCreated fires the notifier so the title, text field, page number
 * and thumbnail are bound. Nothing else runs on view creation.
 */
package de.galvetix.hornbach.pdf.bookmarks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_edit_bookmark and binds its views before HornbachEditBookmarkFragment's onActivityCreated
 * reads them.
 */
public final class HornbachEditBookmarkFragment_
    extends HornbachEditBookmarkFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier after the parent's onCreate keeps later registrations
        // elsewhere from reaching this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null until onCreateView has stored contentView_, so lookups never fall back to the
     * activity's views.
     */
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
            contentView_ = inflater.inflate(R.layout.fragment_edit_bookmark, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after super.onViewCreated, so the four fields are unset while the parent's
        // onViewCreated runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editBookmarkTitle = ((TextView) hasViews.findViewById(R.id.editBookmarkTitle));
        // text is the only editable field; the title and page number are plain TextViews.
        text = ((EditText) hasViews.findViewById(R.id.text));
        editBookmarkPageNumber = ((TextView) hasViews.findViewById(R.id.editBookmarkPageNumber));
        thumbnail = ((ImageView) hasViews.findViewById(R.id.thumbnail));
    }

}
