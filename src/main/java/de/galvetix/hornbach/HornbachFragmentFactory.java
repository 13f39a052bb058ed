/*
 * Gives the shared OKM PDF viewer app-specific subclasses of its table-of-contents, bookmark list,
 * bookmark editor and search fragments. Each of the four create methods returns a fresh fragment
 * from the subclass's newInstance(), typed as the OKM base class, so the viewer never references
 * these subclasses directly.
 */
package de.galvetix.hornbach;

import de.galvetix.hornbach.pdf.bookmarks.HornbachBookmarksFragment;
import de.galvetix.hornbach.pdf.bookmarks.HornbachEditBookmarkFragment;
import de.galvetix.hornbach.pdf.search.HornbachSearchFragment;
import de.galvetix.hornbach.pdf.toc.HornbachTOCFragment;
import de.galvetix.okm.ui.bookmark.BookmarksFragment;
import de.galvetix.okm.ui.bookmark.EditBookmarkFragment;
import de.galvetix.okm.ui.fragments.OKMFragmentFactory;
import de.galvetix.okm.ui.search.SearchFragment;
import de.galvetix.okm.ui.toc.TOCFragment;

import org.androidannotations.annotations.EBean;

/**
 * Default (non-singleton) bean scope, so each injection point receives its own factory.
 */
@EBean
public class HornbachFragmentFactory implements OKMFragmentFactory {

	@Override
	public TOCFragment createTOCFragment() {
		return HornbachTOCFragment.newInstance();
	}

	@Override
	public BookmarksFragment createBookmarksFragment() {
		return HornbachBookmarksFragment.newInstance();
	}

	@Override
	public EditBookmarkFragment createEditBookmarkFragment() {
		return HornbachEditBookmarkFragment.newInstance();
	}

	@Override
	public SearchFragment createSearchFragment() {
		return HornbachSearchFragment.newInstance();
	}

}
