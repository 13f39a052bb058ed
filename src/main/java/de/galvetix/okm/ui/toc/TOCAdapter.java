/*
 * Backs an expandable list with a two-level table of contents. setTocList takes the top-level
 * entries, snapshots each entry's children into a parallel list at the same index, and notifies
 * the view; every group and child lookup then indexes these two lists, with entry ids as row ids.
 */
package de.galvetix.okm.ui.toc;

import android.widget.BaseExpandableListAdapter;

import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups are the top-level table of contents entries, children their sub-entries; subclasses make
 * the row views.
 */
public abstract class TOCAdapter extends BaseExpandableListAdapter {

    private List<TableOfContentsEntry> tocList = Collections.emptyList();
    private List<List<TableOfContentsEntry>> children = Collections.emptyList();

    public void setTocList(List<TableOfContentsEntry> tocList) {
        // Null is treated as no entries, giving zero groups.
        this.tocList = tocList != null ? tocList : Collections.<TableOfContentsEntry>emptyList();
        // The children are copied once, so a lazy collection is not read again on every row.
        children = new ArrayList<List<TableOfContentsEntry>>(this.tocList.size());
        for (TableOfContentsEntry entry : this.tocList) {
            // Copying iterates the foreign collection, which for a lazy collection queries the
            // database once per group, on the caller's thread.
            children.add(new ArrayList<TableOfContentsEntry>(entry.getChildren()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return tocList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tocList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return tocList.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are generated primary keys, so an id stays with its entry across setTocList calls.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
