/*
 * newInstance stores the URL and the popup flag in the fragment arguments, and onCreateView reads
 * both back. It builds a WebView with JavaScript, zoom controls and fit-to-width scaling, then
 * loads the URL. The WebViewClient decides per link. Without the flag, the WebView navigates
 * itself; with it, the WebView stays on its first page and each tapped URL goes to a new
 * PopupOnlineKatActivity_.
 */
package de.galvetix.hornbach.website;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import by.alretia.android.common.utils.LogUtils;

import com.actionbarsherlock.app.SherlockFragment;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.PopupOnlineKatActivity_;

/**
 * Shows a web page. In the popup case (the online catalog) a tapped link opens in
 * PopupOnlineKatActivity; otherwise links load in place.
 */
public class WebViewFragment extends SherlockFragment {

    public static final String TAG = LogUtils.makeLogTag(WebViewFragment.class);

    /**
     * Keeps the values in arguments because those survive re-creation of the fragment by the
     * system, which plain fields would not.
     */
    public static WebViewFragment newInstance(String url, boolean isPopup) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(HornbachConstants.Extra.URL, url);
        args.putBoolean(HornbachConstants.Extra.IS_POPUP, isPopup);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the anonymous client can capture it; a missing flag reads as false.
        final boolean isPopup = getArguments().getBoolean(HornbachConstants.Extra.IS_POPUP);
        // The WebView is built in code with the activity context each time the view is created; no
        // layout is inflated.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport plus overview mode open the page zoomed out to the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the link itself.
                if (!isPopup) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), PopupOnlineKatActivity_.class);
                intent.putExtra(HornbachConstants.Extra.URL, url);
                startActivity(intent);
                // Returning true stops this WebView from loading the link, so it keeps showing the
                // current page while the new activity opens.
                return true;
            }
        });
        // Loads the argument URL again each time the view is recreated; earlier navigation is not
        // restored.
        webView.loadUrl(getArguments().getString(HornbachConstants.Extra.URL));
        return webView;
    }
}
