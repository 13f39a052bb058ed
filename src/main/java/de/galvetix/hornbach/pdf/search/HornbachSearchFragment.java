/*
 * Search fragment that gives the shared search fragment its own result list, text field and
 * adapter. It also logs a page-view analytics event whenever a result is clicked.
 */
package de.galvetix.hornbach.pdf.search;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import by.alretia.android.common.utils.LogUtils;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;

import de.galvetix.hornbach.R;
import de.galvetix.hornbach.utils.WebtrendsUtil;
import de.galvetix.okm.ui.search.SearchCursorAdapter;
import de.galvetix.okm.ui.search.SearchFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_search)
public class HornbachSearchFragment extends SearchFragment {

    private static final String TAG = LogUtils.makeLogTag(HornbachSearchFragment.class);

    private SearchCursorAdapter adapter;

    @ViewById
    ListView searchResults;

    @ViewById(R.id.search_text)
    EditText searchText;

    /**
     * Creates the generated subclass so the annotation-injected views get bound, and keeps the
     * instance across configuration changes.
     */
    public static HornbachSearchFragment newInstance() {
        HornbachSearchFragment f = new HornbachSearchFragment_();
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, before the views exist, and takes this fragment as
        // its click listener. getAdapter returns null until then.
        adapter = new HornbachSearchCursorAdapter(getActivity(), getHelper(), getIssue(), getLoaderManager(), this);
    }

    @Override
    protected ListView getSearchResultList() {
        return searchResults;
    }

    @Override
    protected EditText getEditText() {
        return searchText;
    }

    @Override
    protected SearchCursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void itemClick(int pageNumber) {
        // Base click handling runs first. The analytics event is sent afterwards, and its
        // parameter errors are only logged.
        super.itemClick(pageNumber);
        try {
            WebtrendsUtil.onScreenViewEvent("Seitenaufrufe");
        } catch (IllegalWebtrendsParameterValueException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }
}
