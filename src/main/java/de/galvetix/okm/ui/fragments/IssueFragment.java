package de.galvetix.okm.ui.fragments;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.ui.IssueAware;

/**
 * Fragment of an issue screen; the issue comes from the hosting {@link IssueAware} activity.
 */
public abstract class IssueFragment extends OKMFragment {

    /**
     * Throws ClassCastException if the host activity does not implement IssueAware.
     */
    protected Issue getIssue() {
        return ((IssueAware) getActivity()).getIssue();
    }
}
