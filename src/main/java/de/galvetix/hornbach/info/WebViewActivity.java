/*
 * Shows a URL from the launching intent in a WebView built in code, with its own back, forward and
 * logo buttons and a load progress bar. init wires the button listeners before it creates the
 * WebView; the listeners read the webView field only when clicked. The back and forward buttons
 * are switched by hand from the history list's current index and size, and following a link inside
 * the view enables back and disables forward. onDestroy detaches and destroys the view.
 */
package de.galvetix.hornbach.info;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import by.alretia.android.common.utils.UIUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("SetJavaScriptEnabled")
@EActivity(R.layout.layout_webviewshow)
public class WebViewActivity extends SherlockFragmentActivity {

	private WebView webView;
	private String showHtmlPath;
	@ViewById RelativeLayout layout_webview;
	@ViewById ImageView btn_back;
	@ViewById ImageView btn_forward;
	@ViewById ImageView icLogo;
	@ViewById ProgressBar progressbar;
	   
	   @AfterViews
	   void init(){
		showHtmlPath = getIntent().getStringExtra(HornbachConstants.Extra.URL);

		initButtonBackListener();
		initButtonForwardListener();
		initButtonLogoListener();
		initWebview();
	}

	private void initWebview() {
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		layout_webview.addView(webView);		

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    if (webView.copyBackForwardList().getSize() != 0 )
				   btn_back.setEnabled(true);   							
			    // The new page drops the pages ahead.
			    btn_forward.setEnabled(false);
				// Returning false lets the WebView load the link itself rather than handing it to
				// another app.
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){				
			public void onProgressChanged(WebView view, int progress) {
			  super.onProgressChanged(view, progress);
			  progressbar.setProgress(progress);
			  // The bar hides only at 100 and reappears for any lower value, so each new load
			  // shows it again.
			  progressbar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
			}
		});

		initWebViewSettings();

		webView.loadUrl(showHtmlPath);
	}

	private void initWebViewSettings(){
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        
        String deviceMarker = UIUtils.isHoneycombTablet(this) ? "iPad" : "iPhone";
        // Appends ";" and one of two device markers, chosen by the tablet check, to the default
        // user agent string.
        settings.setUserAgentString(settings.getUserAgentString() + ";" + deviceMarker);
        Log.e("------------", settings.getUserAgentString());
	}

	private void initButtonLogoListener() {
		icLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initButtonForwardListener() {
		btn_forward.setEnabled(false);
		btn_forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// More than one page ahead means forward stays usable after this step. For
				// example, with size 4 and index 1, 1 < 2, so it moves to 2 and keeps forward on;
				// at index 2 it moves to the last entry and turns forward off.
				if ( webView.copyBackForwardList().getCurrentIndex() < webView.copyBackForwardList().getSize() - 2  ) {
					webView.goForward();
					btn_back.setEnabled(true);
				}
				else { webView.goForward();
				btn_forward.setEnabled(false);
				btn_back.setEnabled(true);}
			}
		});
	}

	private void initButtonBackListener() {
		btn_back.setEnabled(false);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An index above 1 means a page is still behind after going back. From index 1 it
				// lands on entry 0 and back is turned off, and either way forward becomes
				// available.
				if (webView.copyBackForwardList().getCurrentIndex() > 1) {
					webView.goBack();
					btn_forward.setEnabled(true);
				} else { 	webView.goBack();
				btn_back.setEnabled(false);
				btn_forward.setEnabled(true);}
			}
		});
	}

   @Override
   protected void onDestroy() {
	   // The view is removed from its parent and its client cleared before destroy. This needs
	   // init to have run, so that webView is not null.
	   ViewGroup parent = (ViewGroup) webView.getParent();
       parent.removeView(webView);

       webView.setWebViewClient(null);
       webView.destroy();

       super.onDestroy();
   }
}
