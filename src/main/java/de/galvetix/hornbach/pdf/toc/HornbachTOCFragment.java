/*
 * Customises the table-of-contents list with its own group row layout: an icon loaded from the
 * issue's resource directory, a title, and a grey highlight on the row chosen last. Tapping a row
 * sends two analytics events, stores the row position in app preferences, and passes the entry's
 * page number to the host activity. The host must be both an IssueActivity and a
 * ChoosePageListener. The stored position is read back on every row bind, so the highlight is
 * still there when the contents are shown again. The superclass gets the list view and adapter
 * through the two overridden getters.
 */
package de.galvetix.hornbach.pdf.toc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import by.alretia.android.common.imagefetcher.ImageFetcher;
import by.alretia.android.common.utils.LogUtils;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachConfiguration;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.utils.WebtrendsUtil;
import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.db.entities.TableOfContentsEntry;
import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.IssueActivity;
import de.galvetix.okm.ui.toc.TOCAdapter;
import de.galvetix.okm.ui.toc.TOCFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * {@link TOCFragment} extension. Demonstrates how TOC
 * can be customized.
 *
 */
@EFragment(R.layout.fragment_toc)
public class HornbachTOCFragment extends TOCFragment {
    public static final String TAG = LogUtils.makeLogTag(HornbachTOCFragment.class);

    @Bean(HornbachConfiguration.class)
    OKMConfiguration configuration;

    @App
    HornbachApplication application;

    @ViewById
    ExpandableListView listView;

    /**
     * Anonymous adapter handed to the superclass through getTOCAdapter; getGroup supplies the
     * TableOfContentsEntry behind each row.
     */
    TOCAdapter hornbachTocAdapter = new TOCAdapter() {
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
            final ImageFetcher imageFetcher = ((IssueActivity) getActivity()).getImageFetcher();
            // Holder pattern: a new row is inflated and its views are looked up once, and recycled
            // rows reuse the holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.toc_item, parent, false);
                HornbachGroupViewHolder hornbachGroupHolder = new HornbachGroupViewHolder();
                hornbachGroupHolder.tocIcon = (ImageView) convertView.findViewById(R.id.tocIcon);
                hornbachGroupHolder.tocTitle = (TextView) convertView.findViewById(R.id.tocTitle);
                convertView.setTag(hornbachGroupHolder);
            }

            HornbachGroupViewHolder hornbachGroupHolder = (HornbachGroupViewHolder) convertView.getTag();

            final TableOfContentsEntry tocEntry = (TableOfContentsEntry) getGroup(position);

            final String iconName = tocEntry.getIcon();
            // The listener is attached again on every bind because a recycled row would otherwise
            // keep the entry and position captured for the row it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /** Webtrends tracking */
                    try {
                        Map<String, String> customData = new HashMap<String, String>();
                        customData.put("WT.z_kap", tocEntry.getTitle());
                        WebtrendsUtil.onButtonClickEvent("Choose Content event", customData);

                        customData = new HashMap<String, String>();
                        // The second event reports the row position as a string, so tapping the
                        // third row sends "2".
                        customData.put("WT.z_kap", String.valueOf(position));
                        WebtrendsUtil.onButtonClickEvent("Chapter Overview event", customData);
                    } catch (IllegalWebtrendsParameterValueException e) {
                        LogUtils.LOGE(TAG, e.getMessage(), e);
                    }

                    // The position is saved before navigating so that the highlight check below
                    // marks this row the next time the list is bound.
                    application.getPreferences().edit().getTocSelectedGroupPosition().put(position).apply();
                    ((ChoosePageListener) getActivity()).onPageChoose(tocEntry.getPageNumber());
                }
            });

            if (iconName != null) {
                // Builds a file URI by joining the issue's resource directory and the icon name
                // with the platform separator.
                String tocIconPath = "file:///" + configuration.getIssueResPath(getIssue()) + File.separator + iconName;
                imageFetcher.loadImage(tocIconPath, hornbachGroupHolder.tocIcon);
            } else {
                // Clearing the drawable stops a recycled row from showing the icon of the entry it
                // displayed before.
                hornbachGroupHolder.tocIcon.setImageDrawable(null);
            }

            hornbachGroupHolder.tocTitle.setText(tocEntry.getTitle());


            /** Highlight the last selected page number entry */
            int selectedGroupPosition = application.getPreferences().getTocSelectedGroupPosition().get();
            // Both branches set a background, so a recycled row never keeps the grey highlight
            // that belonged to another position.
            if (selectedGroupPosition == position) {
                convertView.setBackgroundColor(Color.rgb(150,150,150));
            } else {
                convertView.setBackgroundResource(R.drawable.toc_pressed_item_selector);
            }

            return convertView;
        }

        class HornbachGroupViewHolder {
            public ImageView tocIcon;
            public TextView tocTitle;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cache is cleared after super.onCreate; the cast requires the host activity to be an
        // IssueActivity.
        super.onCreate(savedInstanceState);
        /* Clear the image fetcher cache so icons are loaded from storage
          * instead of stale cached copies */
        ((IssueActivity) getActivity()).getImageFetcher().clearCache();
    }

    /**
     * Returns the AndroidAnnotations subclass, which binds the layout and fills the annotated
     * fields; a plain instance of this class would leave those fields null.
     */
    public static HornbachTOCFragment newInstance() {
        return new HornbachTOCFragment_();
    }

    @Override
    protected ExpandableListView getTOCView() {
        return listView;
    }

    @Override
    protected TOCAdapter getTOCAdapter() {
        return hornbachTocAdapter;
    }

}
