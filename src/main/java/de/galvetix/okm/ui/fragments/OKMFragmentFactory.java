package de.galvetix.okm.ui.fragments;

import de.galvetix.okm.ui.bookmark.BookmarksFragment;
import de.galvetix.okm.ui.bookmark.EditBookmarkFragment;
import de.galvetix.okm.ui.search.SearchFragment;
import de.galvetix.okm.ui.toc.TOCFragment;

/**
 * Creates the app's own subclasses of the issue screen fragments.
 */
public interface OKMFragmentFactory {

    /**
     * OKMSearchActivity calls createSearchFragment only when no fragment was restored.
     */
    TOCFragment createTOCFragment();

    BookmarksFragment createBookmarksFragment();

    EditBookmarkFragment createEditBookmarkFragment();

    SearchFragment createSearchFragment();
}
