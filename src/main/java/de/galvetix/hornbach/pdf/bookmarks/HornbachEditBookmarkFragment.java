/*
 * Bookmark editing fragment that supplies the shared edit fragment with its injected title, text
 * field, page number and thumbnail views. After the activity is created, and only when the current
 * locale is "de", it replaces the text field's content. In edit mode it uses the page's saved
 * text; otherwise it uses a hint built from the first two words of the page's full text.
 */
package de.galvetix.hornbach.pdf.bookmarks;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.galvetix.hornbach.R;
import de.galvetix.hornbach.utils.HornbachUtil;
import de.galvetix.okm.ui.bookmark.EditBookmarkFragment;

import java.util.StringTokenizer;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_edit_bookmark)
public class HornbachEditBookmarkFragment extends EditBookmarkFragment {

    @ViewById
    TextView editBookmarkTitle;
    @ViewById
    EditText text;
    @ViewById
    TextView editBookmarkPageNumber;
    @ViewById
    ImageView thumbnail;

    public static HornbachEditBookmarkFragment newInstance() {
        HornbachEditBookmarkFragment f = new HornbachEditBookmarkFragment_();
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For any other locale the field keeps whatever the base fragment put there.
        if (HornbachUtil.getCurrentLocale(getActivity()).equals("de")) {
            String textToSet = editMode ? page.getText() : getBookmarksHintMessage(page.getFullText());
            getBookmarkEditText().setText(textToSet);
        }
    }

    /**
     * Joins at most the first two whitespace-separated tokens with a single space. For example,
     * "Garden tools sale" gives "Garden tools", a one-word text gives that word, and an empty or
     * blank text gives "".
     */
    private static String getBookmarksHintMessage(String pageFullText) {
        String result = "";
        StringTokenizer st = new StringTokenizer(pageFullText);
        int i = 0;
        while (st.hasMoreElements() && i < 2) {
            // The first token is appended without a space and the second with a leading one, so
            // the result never starts with a space.
            result += result.length() > 0 ? " " + st.nextToken() : st.nextToken();
            i++;
        }
        return result;
    }

    @Override
    protected EditText getBookmarkEditText() {
        return text;
    }

    @Override
    protected TextView getBookmarkEditTitle() {
        return editBookmarkTitle;
    }

    @Override
    protected ImageView getThumbnailImageView() {
        return thumbnail;
    }

    @Override
    protected TextView getPageNumberTextView() {
        return editBookmarkPageNumber;
    }

}
