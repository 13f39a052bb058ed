/*
 * Shows an issue's table of contents as a two-level expandable list and turns taps into page
 * choices. Once the activity exists, the adapter is attached to the list a subclass supplies and a
 * loader is started. Loaded entries are pushed into that adapter, and cleared when the loader
 * resets. Each row is painted with its entry's background image from the issue's resource folder,
 * with white or black text depending on how dark that image is. Taps hand the entry's page number
 * to the hosting activity.
 */
package de.galvetix.okm.ui.toc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import de.galvetix.okm.R;
import de.galvetix.okm.db.entities.IssueSettings;
import de.galvetix.okm.db.entities.TableOfContentsEntry;
import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.fragments.IssueFragment;

import java.io.File;
import java.util.List;

public abstract class TOCFragment extends IssueFragment implements LoaderManager.LoaderCallbacks<List<TableOfContentsEntry>> {
    public static final String TAG = LogUtils.makeLogTag(TOCFragment.class);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be attached before the loader starts, because onLoadFinished writes
        // straight into it.
        getTOCView().setAdapter(getTOCAdapter());
        // Only loader id 0 is used; initLoader reuses an existing loader across configuration
        // changes, so loaded results are delivered again rather than reloaded.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<TableOfContentsEntry>> onCreateLoader(int id, Bundle args) {
        return new TOCLoader(getActivity(), getIssue());
    }

    @Override
    public void onLoadFinished(Loader<List<TableOfContentsEntry>> loader, List<TableOfContentsEntry> data) {
        getTOCAdapter().setTocList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<TableOfContentsEntry>> loader) {
        // Passing null empties the list so the adapter keeps no entries from a loader that is
        // going away.
        getTOCAdapter().setTocList(null);
    }

    /**
     * Subclasses may override this to supply another adapter; the loader callbacks reach the
     * adapter only through this method.
     */
    protected TOCAdapter getTOCAdapter() {
        return defaultTocAdapter;
    }

    protected TOCAdapter defaultTocAdapter = new TOCAdapter() {

        // Position of the group last expanded, 0 before any expansion; onGroupExpanded uses it to
        // close the previously opened group.
        private int expandedGroupPosition;

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final TableOfContentsEntry entry = (TableOfContentsEntry) getGroup(groupPosition);
            // Views are recycled: a view is inflated only when none is offered, and its holder is
            // kept in the tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_toc_group, parent, false);

                final GroupItemViewHolder groupItemViewHolder = new GroupItemViewHolder();
                groupItemViewHolder.title = (TextView) convertView.findViewById(R.id.item_toc_group_title);
                groupItemViewHolder.pageNumber = (CheckedTextView) convertView.findViewById(R.id.item_toc_group_page_number);
                convertView.setTag(groupItemViewHolder);
            }
            final GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) convertView.getTag();

            // decodeFile yields null when the file is missing or cannot be decoded; the drawable
            // then has no bitmap and the check below leaves the text black.
            Bitmap bgBitmap = BitmapFactory.decodeFile(getConfiguration().getIssueResPath(getIssue()) + File.separator + entry.getBackgroundImage());
            Resources res = getActivity().getResources();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bgBitmap);
            convertView.setBackgroundDrawable(bitmapDrawable);
            boolean isColorDark = false;
            if (bgBitmap != null) {
                isColorDark = isColorDark(bgBitmap);
            }
            final int textColor;
            if (isColorDark) {
                textColor = res.getColor(android.R.color.white);
            } else {
                textColor = res.getColor(android.R.color.black);
            }


            final int pageNumber = entry.getPageNumber();

            groupItemViewHolder.title.setText(entry.getTitle());
            groupItemViewHolder.title.setTextColor(textColor);
            // The page number is stored on the title's tag so the listener reads it back from the
            // clicked view.
            groupItemViewHolder.title.setTag(pageNumber);
            groupItemViewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The hosting activity must implement ChoosePageListener, or this cast throws
                    // on tap.
                    int pageNumber = (Integer) view.getTag();
                    ((ChoosePageListener) getActivity()).onPageChoose(pageNumber);
                }
            });

            IssueSettings issueSettings = getIssue().getIssueSettings();
            // Labels are shifted by the page offset minus one: with an offset of 3, page 10 shows
            // as 8; without settings the shift is -1, so page 10 shows as 11.
            int offset = issueSettings != null ? issueSettings.getPageOffset() - 1 : -1;
            groupItemViewHolder.pageNumber.setChecked(isExpanded);
            groupItemViewHolder.pageNumber.setText(getString(R.string.label_item_toc_page_number, String.valueOf(pageNumber - offset)));
            groupItemViewHolder.pageNumber.setTextColor(textColor);

            if (getChildrenCount(groupPosition) > 0) {
                // Groups with children get a trailing arrow, light on dark backgrounds and dark on
                // light ones; the else branch clears it because a recycled view may still carry
                // another group's arrow.
                Drawable arrowDrawable = res.getDrawable(isColorDark ? R.drawable.ic_toc_arrow_light : R.drawable.ic_toc_arrow_dark);
                groupItemViewHolder.pageNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            } else {
                groupItemViewHolder.pageNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final TableOfContentsEntry entry = (TableOfContentsEntry) getChild(groupPosition, childPosition);

            ChildItemViewHolder childItemViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_toc_child, parent, false);

                childItemViewHolder = new ChildItemViewHolder();
                childItemViewHolder.itemTocChildTitle = (TextView) convertView.findViewById(R.id.item_toc_child_title);
                childItemViewHolder.itemTocChildPageNumber = (TextView) convertView.findViewById(R.id.item_toc_child_page_number);
                convertView.setTag(childItemViewHolder);
            }
            childItemViewHolder = (ChildItemViewHolder) convertView.getTag();

            // A new listener is set on every bind so a recycled row reports the page of the entry
            // it now shows; here the whole row is clickable, and the raw page number is sent, not
            // the shifted label.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pageNumber = entry.getPageNumber();
                    ((ChoosePageListener) getActivity()).onPageChoose(pageNumber);
                }
            });

            // Same background and contrast rule as group rows.
            Bitmap bgBitmap = BitmapFactory.decodeFile(getConfiguration().getIssueResPath(getIssue()) + File.separator + entry.getBackgroundImage());
            Resources res = getActivity().getResources();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bgBitmap);
            convertView.setBackgroundDrawable(bitmapDrawable);
            boolean isColorDark = false;
            if (bgBitmap != null) {
                isColorDark = isColorDark(bgBitmap);
            }
            final int textColor;
            if (isColorDark) {
                textColor = res.getColor(android.R.color.white);
            } else {
                textColor = res.getColor(android.R.color.black);
            }
            childItemViewHolder.itemTocChildTitle.setText(entry.getTitle());
            childItemViewHolder.itemTocChildTitle.setTextColor(textColor);
            IssueSettings issueSettings = getIssue().getIssueSettings();
            int offset = issueSettings != null ? issueSettings.getPageOffset() - 1 : -1;
            childItemViewHolder.itemTocChildPageNumber.setText(getString(R.string.label_item_toc_page_number, String.valueOf(entry.getPageNumber() - offset)));
            childItemViewHolder.itemTocChildPageNumber.setTextColor(textColor);

            return convertView;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Collapsing the earlier group first keeps a single group open; re-expanding the same
            // position skips the collapse.
            if (groupPosition != expandedGroupPosition)
                getTOCView().collapseGroup(expandedGroupPosition);
            super.onGroupExpanded(groupPosition);
            expandedGroupPosition = groupPosition;
        }
    };

    // Samples three pixels on the middle row and checks whether their average, channel by channel,
    // is dark.
    private boolean isColorDark(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        // The middle row is rounded up: height 5 gives row 3, height 4 gives row 2.
        int y = h / 2 + h % 2;
        int a = bm.getPixel(0, y), b = bm.getPixel(w / 2, y), c = bm.getPixel(w - 1, y);
        // Each channel is an integer average, for example reds 10, 20 and 31 give 61 / 3 = 20;
        // Color.rgb makes the blend opaque before UIUtils judges it.
        return UIUtils.isColorDark(Color.rgb((Color.red(a) + Color.red(b) + Color.red(c)) / 3,
                (Color.green(a) + Color.green(b) + Color.green(c)) / 3, (Color.blue(a) + Color.blue(b) + Color.blue(c)) / 3));
    }

    protected abstract ExpandableListView getTOCView();

    public static class GroupItemViewHolder {
        public TextView title;
        public CheckedTextView pageNumber;
    }

    public static class ChildItemViewHolder {
        public TextView itemTocChildTitle;
        public TextView itemTocChildPageNumber;
    }
}
