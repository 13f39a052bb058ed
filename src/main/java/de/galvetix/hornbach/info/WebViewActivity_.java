/*
 * Sets up the web view screen. After the parent's onCreate it sets layout_webviewshow, and the
 * setContentView override notifies onViewChanged. That method looks up the web layout, the back
 * and forward buttons, the logo and the progress bar, then calls init(). The parent's onCreate
 * therefore runs while these five fields are still unset.
 */
package de.galvetix.hornbach.info;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.galvetix.hornbach.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the layout after WebViewActivity.onCreate, binds its views and then runs init().
 */
public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.layout_webviewshow);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, and init() then sees the null
        // field.
        layout_webview = ((RelativeLayout) hasViews.findViewById(R.id.layout_webview));
        btn_back = ((ImageView) hasViews.findViewById(R.id.btn_back));
        btn_forward = ((ImageView) hasViews.findViewById(R.id.btn_forward));
        icLogo = ((ImageView) hasViews.findViewById(R.id.icLogo));
        progressbar = ((ProgressBar) hasViews.findViewById(R.id.progressbar));
        // init() comes last so that it can use all five bound views.
        init();
    }

}
