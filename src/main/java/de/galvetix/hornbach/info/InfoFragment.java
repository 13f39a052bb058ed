/*
 * Shows a two-group expandable menu, with feedback entries first and information entries second,
 * and turns a tap on an entry into an action. After the views are bound, init fills the static
 * group titles and attaches the nested adapter, which reads child counts, labels and ids straight
 * from the two enums in values() order. onChildClick uses the same group and child positions to
 * pick an enum constant. The order of groups, the switch cases 0 and 1, and the enum declaration
 * order must therefore stay in step. Information entries open a URL in a web view, and feedback
 * entries start mail or a view intent.
 */
package de.galvetix.hornbach.info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.website.WebViewFragment;
import de.galvetix.okm.util.ActivityStarter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_info)
public class InfoFragment extends DialogFragment implements ExpandableListView.OnChildClickListener {

	public static final String TAG = LogUtils.makeLogTag(InfoFragment.class);

	@ViewById ExpandableListView infoListView;
	@ViewById RelativeLayout mainLayout;
	
	private static String[] groups;

	private MainMenuAdapter adapter;

	public static InfoFragment newInstance(){
		return new InfoFragment_();
	}

	@AfterViews
	void init(){
		// Index 0 must stay the feedback title and index 1 the info title, since every switch in
		// this class maps position 0 to Feedback and position 1 to Informationen.
		groups = new String[]{getString(R.string.group_feedback), getString(R.string.group_info)};
			
		adapter = new MainMenuAdapter(getActivity());
		infoListView.setAdapter(adapter);
		infoListView.setOnChildClickListener(this);

		mainLayout.setBackgroundResource(UIUtils.isHoneycombTablet(getActivity()) ? R.drawable.bg_search_tablet: android.R.color.white);
	}

	/**
	 * Child positions index values() in declaration order, so child 1 of group 1 is DATENSCHUTZ.
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
		getDialog();
	   
		switch (groupPosition) {
		case 0: 
			performFeedbackAction(Feedback.values()[childPosition]);
			break;	   
		case 1:
			performInformationenAction(Informationen.values()[childPosition]);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Picks the page URL for the item, then opens it in a separate activity on tablets or in a
	 * fragment in place of the menu container on phones. Every current constant has a case, so url
	 * stays empty only for a constant added without one.
	 */
	private void performInformationenAction(Informationen item) {
		String url =  "";
		switch (item) {
		case IMPRESSUM:
			url = getString(R.string.url_impressum);
			break;
		case DATENSCHUTZ:
			url = getString(R.string.url_datenschutz);
			break;
		case AGB:
			url = getString(R.string.url_agb);
			break;
		default:
			break;
		}
		
		if (UIUtils.isHoneycombTablet(getActivity())){			
		    Intent intent = new Intent(getActivity(), WebViewActionBarActivity_.class);			
		    // That activity reads the tab id to check its tab, the URL to load and the popup flag
		    // for its fragment. It is started for result, so a different tab picked there comes
		    // back to the host activity with request code 1.
		    intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, R.id.tab_more);
		    intent.putExtra(HornbachConstants.Extra.URL, url);
		    intent.putExtra(HornbachConstants.Extra.IS_POPUP, false);
		    getActivity().startActivityForResult(intent, 1);
		}
		else{
			// Adding the transaction to the back stack lets Back pop the web page and bring this
			// menu back.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_mehr, 
					WebViewFragment.newInstance(url, false), WebViewFragment.TAG).addToBackStack(null).commit();
		}
	}

	/**
	 * The recommend entry starts the mail activity with subject and body from resources and null
	 * for the other two arguments. The rate entry opens the rate_app string as a URI with
	 * ACTION_VIEW, so any app that handles that URI shows it.
	 */
	private void performFeedbackAction(Feedback item) {
		switch (item) {
		case EMPFEHLEN:											   
			ActivityStarter.startSendEmailActivity(null, getString(R.string.empfehlen_subject), getString(R.string.empfehlen_body), null, getActivity());
			break;
		case BEWERTEN:
			String rateAppUrl = getString(R.string.rate_app);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateAppUrl));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the menu from the static groups array and the two enums. getChild and getChildId give
	 * "" and 0 for group positions other than 0 and 1.
	 */
	public class MainMenuAdapter extends BaseExpandableListAdapter {

		private Context context;

		public MainMenuAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		/**
		 * Reuses the parameter as the result, so group 0 gives Feedback.values().length, which is
		 * 2, and group 1 gives 3.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			switch (groupPosition) {
			case 0:
				groupPosition = Feedback.values().length;
				break;			
			case 1:
				groupPosition = Informationen.values().length;
				break;
			default:
				break;
			}

			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String item = "";
			switch (groupPosition) {
			case 0:
				item = Feedback.values()[childPosition].getString(getActivity());
				break;
			case 1:
				item = Informationen.values()[childPosition].getString(getActivity());
				break;
			default:
				break;
			}

			return item;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Child ids are the string resource ids of the constants, so entries get distinct ids as
		 * long as no two constants share a label resource.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			long childId = 0;
			switch (groupPosition) {
			case 0:
				childId = Feedback.values()[childPosition].getStringId();
				break;
			case 1:
				childId = Informationen.values()[childPosition].getStringId();
				break;
			default:
				break;
			}

			return childId;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.listview_item_group, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.mainMenuGroupTextView);
			text.setText((String) getGroup(groupPosition));

			// Expanding the group each time its header is drawn keeps both groups open whenever
			// they are shown.
			infoListView.expandGroup(groupPosition);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View childView = convertView;
			final ChildHolder holder;

			// Inflated rows keep a ChildHolder in their tag so that recycled rows skip
			// findViewById. The tag is set only here, so a recycled view must come from this
			// method.
			if (childView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				childView = inflater.inflate(R.layout.listview_item_child, parent,  false);
				holder = new ChildHolder();				
				holder.title = (TextView) childView.findViewById(R.id.title_menu);				
				childView.setTag(holder);
			} else {
				holder = (ChildHolder) childView.getTag();
			}
			holder.title.setText((String) getChild(groupPosition, childPosition));

			return childView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ChildHolder {
			TextView title;
			ImageView img;
		}
	}
}
