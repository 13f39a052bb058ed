/*
 * Hosts a web page fragment under a custom action-bar tab strip and reports back which tab the
 * user picked instead. init reads the tab id, URL and popup flag from the launching intent, builds
 * the tab strip, then shows the page. Choosing a tab other than the one it was opened for stores
 * that id as the result and finishes, and the pdf tab button also finishes. Tab and menu
 * visibility depend on a localization string being CZ or NL and on whether the device is a
 * Honeycomb tablet.
 */
package de.galvetix.hornbach.info;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import by.alretia.android.common.utils.UIUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.website.WebViewFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.container)
public class WebViewActionBarActivity extends SherlockFragmentActivity implements RadioGroup.OnCheckedChangeListener{
    
	private String url;
	private int tabId;
	private RadioGroup menu;
	private boolean isPopup;

	
	   @AfterViews
	   void init(){
		// getExtras() must not be null, so the intent needs extras. tabId has to be set before
		// initABS, because initABS checks that tab and the equality test in onCheckedChanged then
		// keeps that first check from closing the activity.
		tabId = getIntent().getExtras().getInt(HornbachConstants.Extra.TAB_ID_PRESSED, R.id.tab_pdf);
		url = getIntent().getExtras().getString(HornbachConstants.Extra.URL);
		isPopup = getIntent().getExtras().getBoolean(HornbachConstants.Extra.IS_POPUP);

		initABS();
		
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebViewFragment.newInstance(url, isPopup), WebViewFragment.TAG).addToBackStack(null).commit();
		
		// menu is assigned only in initABS, so this lookup relies on initABS having run first.
		RadioButton profiBachBtn = (RadioButton)menu.findViewById(R.id.tab_pdf);
		profiBachBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActionBarActivity.this.finish();					
			}
		});
	}

	private void initABS(){
		getSupportActionBar().setDisplayShowHomeEnabled(UIUtils.isHoneycombTablet(this));
		getSupportActionBar().setDisplayUseLogoEnabled(UIUtils.isHoneycombTablet(this));
		 
		// A new strip is inflated on each call, so onConfigurationChanged gets fresh views with
		// the listener, the checked tab and the locale rules applied again.
		RelativeLayout customView = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_main_screen, null);
		menu = (RadioGroup)customView.findViewById(R.id.tabs_menu);
		menu.setOnCheckedChangeListener(this);
		menu.check(tabId);
		
		getSupportActionBar().setCustomView(customView);            
		getSupportActionBar().setDisplayShowCustomEnabled(true);		
		
		checkLocaleForBarCodeScanner();
	    checkLocaleForMehr();
        initSizeItemsOnABS();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
       // For example, when opened with tab_more, picking tab_stores sets RESULT_OK with tab_stores
       // and closes, while checking tab_more again does nothing.
       if (tabId != checkedId){
			Intent intent = new Intent();
			intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, checkedId);
			setResult(RESULT_OK,intent);
			
			onBackPressed();
       } 
	}	
	
	private void checkLocaleForBarCodeScanner(){
		menu.findViewById(R.id.tab_barcode).setVisibility(isNLCZLocale() ? View.GONE: View.VISIBLE);	
		menu.findViewById(R.id.tab_barcode_divider).setVisibility(isNLCZLocale() ? View.GONE: View.VISIBLE);
	}
	   
   private void checkLocaleForMehr(){
	   if (!UIUtils.isHoneycombTablet(this)){
		   // On phones the more tab shows only for CZ and NL. This mirrors onCreateOptionsMenu,
		   // which shows the more menu item only in the other locales.
		   menu.findViewById(R.id.tab_more).setVisibility(isNLCZLocale() ? View.VISIBLE: View.GONE);
		   menu.findViewById(R.id.tab_more_divider).setVisibility(isNLCZLocale() ? View.VISIBLE: View.GONE);
	   }
   }
   
   private void initSizeItemsOnABS(){
   	if (getString(R.string.localization_parameter).equalsIgnoreCase("CZ") && 
   			!UIUtils.isHoneycombTablet(this)){
   		// Only CZ phones get these weights, 1.1 for the more tab and 0.94 for the stores tab.
   		// Other setups keep the params from the layout.
   		menu.findViewById(R.id.tab_more).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.1f));
   		menu.findViewById(R.id.tab_stores).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0.94f));
   	}
   }
   
   private boolean isNLCZLocale(){
   	String locale = getString(R.string.localization_parameter);
		return locale.equalsIgnoreCase("CZ") || locale.equalsIgnoreCase("NL");
		}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initABS();
	}

	@Override
	public void onBackPressed() {
		// Finishing directly means one Back closes the activity, rather than first popping the web
		// fragment that init added to the back stack.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.hornbach_mainscreen_menu, menu);

		// The Menu parameter shadows the RadioGroup field inside this method.
		menu.findItem(R.id.menu_more).setVisible(!isNLCZLocale() && !UIUtils.isHoneycombTablet(this));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.menu_more:
			// This passes the RadioGroup field, so the more item acts like picking the more tab
			// and returns it as the result when it differs from tabId.
			onCheckedChanged(menu, R.id.tab_more);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
