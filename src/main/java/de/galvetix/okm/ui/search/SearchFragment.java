/*
 * Wires a search screen once the activity exists: the result list gets the adapter, and every text
 * change runs the adapter's filter with the full current text. A clicked result's page number goes
 * to the hosting activity. getAdapter is called on every keystroke, so it must keep returning the
 * adapter set on the list.
 */
package de.galvetix.okm.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.fragments.IssueFragment;

/**
 * Lists the pages of the issue that match the typed text; a chosen page goes to the activity's
 * {@link ChoosePageListener}. Subclasses supply the views and the adapter.
 */
public abstract class SearchFragment extends IssueFragment implements SearchCursorAdapter.SearchItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSearchResultList().setAdapter(getAdapter());
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter.filter works on a worker thread and publishes its results later, so
                // typing does not wait for the query.
                getAdapter().getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The hosting activity must implement ChoosePageListener, or this throws ClassCastException.
     */
    @Override
    public void itemClick(int pageNumber) {
        ((ChoosePageListener) getActivity()).onPageChoose(pageNumber);
    }

    protected abstract ListView getSearchResultList();

    protected abstract EditText getEditText();

    protected abstract SearchCursorAdapter getAdapter();
}
