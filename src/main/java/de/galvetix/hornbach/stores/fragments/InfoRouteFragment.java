/*
 * Shows the name of a chosen route and its step-by-step instructions as a plain text list. The
 * route name and the segment list travel through the fragment arguments, the segments as a
 * serialized ArrayList, and are read back once the views are bound. Each segment contributes its
 * instruction string, in list order, to an ArrayAdapter.
 */
package de.galvetix.hornbach.stores.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import by.alretia.android.common.fonts.CustomFontTextView;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import com.goolge.maps.Segment;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * The fragment is used to display information about way
 *
 */
@EFragment(R.layout.route_info_listview)
public class InfoRouteFragment extends Fragment {

	public static final String TAG = LogUtils.makeLogTag(InfoRouteFragment.class);
	private List<Segment> listSegments = new ArrayList<Segment>();

	@ViewById
	LinearLayout mainLayout;

	@ViewById
	CustomFontTextView routeName;

	@ViewById
	ListView listView;

	public static InfoRouteFragment newInstance(final String routeName, List<Segment> listSegments) {
		InfoRouteFragment f = new InfoRouteFragment_();
		Bundle args = new Bundle();
		// The cast requires callers to pass an ArrayList, because the Bundle stores the list as a
		// Serializable; any other List type throws ClassCastException here.
		args.putSerializable(HornbachConstants.Extra.LIST_SEGMENTS, (ArrayList<Segment>) listSegments);
		args.putString(HornbachConstants.Extra.ROUTE, routeName);
		f.setArguments(args);
		return f;
	}

	@AfterViews
	void init() {

		/** Display chosen route name */
		routeName.setText(getArguments().getString(HornbachConstants.Extra.ROUTE));

		/** set segments of chosen route */
		listSegments = (ArrayList<Segment>) getArguments().getSerializable(HornbachConstants.Extra.LIST_SEGMENTS);

		// getRouteInformation reads listSegments, so the adapter can only be built after the
		// segments have been copied out of the arguments above.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
				(getActivity(), R.layout.textview_listview_item, getRouteInformation());
		listView.setAdapter(adapter);
		// Tablets get the search background drawable; other devices get plain white.
		mainLayout.setBackgroundResource(UIUtils.isHoneycombTablet(getActivity()) ? R.drawable.bg_search_tablet :
				android.R.color.white);
	}

	/**
	 * Maps each segment to its instruction and keeps segment order; an empty segment list gives an
	 * empty result.
	 */
	private List<String> getRouteInformation() {
		List<String> result = new ArrayList<String>();
		for (Segment segment : listSegments) {
			result.add(segment.getInstruction());
		}
		return result;
	}

}
