/*
 * Bookmark list fragment that hands its injected list view and search field to the shared
 * bookmarks fragment. It also records an analytics screen view after each bookmark tap. Instances
 * come from newInstance, which builds the generated subclass and keeps it across configuration
 * changes.
 */
package de.galvetix.hornbach.pdf.bookmarks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import by.alretia.android.common.utils.LogUtils;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;

import de.galvetix.hornbach.R;
import de.galvetix.hornbach.utils.WebtrendsUtil;
import de.galvetix.okm.ui.bookmark.BookmarksFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bookmarks)
public class HornbachBookmarksFragment extends BookmarksFragment {
	
	private final static String TAG = LogUtils.makeLogTag(HornbachBookmarksFragment.class);

    @ViewById
	ListView bookmarks;

	@ViewById(R.id.search_text)
	EditText searchText;

	public static HornbachBookmarksFragment newInstance() {
		// The generated AndroidAnnotations subclass performs the view injection, so bookmarks and
		// searchText stay null on a plain instance of this class.
		HornbachBookmarksFragment f = new HornbachBookmarksFragment_();
		f.setRetainInstance(true);
		return f;
	}
	
	@Override
	protected ListView getBookmarksListView() {
		return bookmarks;
	}

	@Override
	protected EditText getBookmarksEditText() {
		return searchText;
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  super.onItemClick(parent, view, position, id);
	  // The analytics call runs after the base click handling, and a rejected parameter is only
	  // logged, so the tap still completes.
	  try {
		WebtrendsUtil.onScreenViewEvent("Seitenaufrufe");
	} catch (IllegalWebtrendsParameterValueException e) {
		LogUtils.LOGE(TAG, e.getMessage(), e);
	}
    }
}
