/*
 * Shows a web page, named by the URL extra, in a WebViewFragment inside this activity. On
 * Honeycomb-or-later tablets the window is sized as a popup covering 0.9 of the screen width and
 * height. The action bar's home/up button closes the activity.
 */
package de.galvetix.hornbach;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import by.alretia.android.common.utils.UIUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.galvetix.hornbach.utils.PopupActivityUtil;
import de.galvetix.hornbach.website.WebViewFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_online_kat)
public class PopupOnlineKatActivity extends SherlockFragmentActivity {

	@Extra(HornbachConstants.Extra.URL)
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UIUtils.isHoneycombTablet(this)) {
			boolean isLandscapeOrientation = UIUtils.isLandscape(this);
			// Both orientations get 0.9, so the landscape check does not change the width.
			float width = isLandscapeOrientation ? 0.9f : 0.9f;
			float height = 0.9f;
			PopupActivityUtil.getInstance(this).setParams(width, height);
		} 
	}

	@AfterViews
	protected void init() {
        Fragment webViewFragment = getSupportFragmentManager().findFragmentById(R.id.web_container);
        
        // A fragment already in the container, for example one restored by the fragment manager
        // after recreation, is reused rather than replaced.
        if(webViewFragment == null) {
	   		// With no URL and no existing fragment, the method returns here, so the action bar
	   		// setup below is skipped as well.
	   		if(url==null){
	   			return;
	   		}
   			getSupportFragmentManager()
   				.beginTransaction()
   				.replace(R.id.web_container, WebViewFragment.newInstance(url, false), WebViewFragment.TAG)
   				.commit();
        }

       getSupportActionBar().setDisplayUseLogoEnabled(true);
   	   getSupportActionBar().setDisplayShowHomeEnabled(true);
   	   getSupportActionBar().setDisplayShowTitleEnabled(true);
   	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   	   // The title shows the "close" string, which sits beside the up arrow that finish() handles
   	   // below.
   	   setTitle(R.string.close);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	    switch (item.getItemId()) {
	        // The home/up item closes the popup; every other item goes to the superclass.
	        case android.R.id.home:
	            finish();
	            result = true;
	            break;
	        default :
	        	result = super.onOptionsItemSelected(item);
	        	break;
	    }
	    return result;
	}
}
