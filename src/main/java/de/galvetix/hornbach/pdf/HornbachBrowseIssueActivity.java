/*
 * Shows one downloaded catalog issue in a PDF page fragment and connects it to the tab bar, the
 * action bar items and the helper screens for contents, bookmarks, search, video and web pages. On
 * creation the activity adds or reuses the fragment and starts a loader for the issue's page map;
 * when the map arrives, the fragment is built with thumbnail, overlay and page-change settings and
 * moved to the last remembered page. Page changes update the shared currentPage, a page label that
 * hides itself after a delay, and the stored contents group position. Sending a page runs a second
 * loader that renders the visible page(s) and then opens an e-mail screen. When the activity is
 * destroyed it saves the current page and resets the contents position.
 */
package de.galvetix.hornbach.pdf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;
import by.alretia.catalog.pdf.map.PagesMap;
import by.alretia.catalog.pdf.overlay.Overlayable;
import by.alretia.catalog.pdf.ui.overlay.OnOverlayClickListener;
import by.alretia.catalog.pdf.ui.overlay.OverlaysConfiguration;
import by.alretia.catalog.pdf.ui.pdf.CatalogFragmentBuilder;
import by.alretia.catalog.pdf.ui.pdf.OnPageChangeListener;
import by.alretia.catalog.pdf.ui.pdf.OnScaleChangedListener;
import by.alretia.catalog.pdf.ui.pdf.PDFCatalogFragment;
import by.alretia.catalog.pdf.ui.pdf.ThumbnailsListener;
import by.alretia.catalog.pdf.ui.slidingview.SlidingView;
import by.alretia.catalog.pdf.ui.thumbnails.ThumbnailsViewConfiguration;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;

import de.galvetix.hornbach.HornbachActivity_;
import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachConfiguration;
import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.HornbachFragmentFactory;
import de.galvetix.hornbach.HornbachPreferences_;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDao;
import de.galvetix.hornbach.pdf.animation.Flip3dAnimation;
import de.galvetix.hornbach.pdf.bookmarks.HornbachBookmarksActivity_;
import de.galvetix.hornbach.pdf.loaders.RenderedPageLoader;
import de.galvetix.hornbach.pdf.map.IssuePagesMapData;
import de.galvetix.hornbach.pdf.map.IssuePagesMapLoader;
import de.galvetix.hornbach.pdf.search.HornbachSearchActivity_;
import de.galvetix.hornbach.pdf.toc.HornbachTOCActivity_;
import de.galvetix.hornbach.pdf.video.VideoActivity_;
import de.galvetix.hornbach.utils.HornbachUtil;
import de.galvetix.hornbach.utils.WebtrendsUtil;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.db.entities.Overlay;
import de.galvetix.okm.ui.BrowseIssueActivity;
import de.galvetix.okm.ui.fragments.OKMFragmentFactory;
import de.galvetix.okm.util.ActivityStarter;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_browse_issue)
public class HornbachBrowseIssueActivity extends BrowseIssueActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Bundle key used by initLoader() to pass the issue id into the page-map loader's
     * onCreateLoader.
     */
    private static final String ARG_CATALOG_ID = "ARG_CATALOG_ID";
    /**
     * Tag under which the PDF fragment is added and found again, including after the activity is
     * recreated.
     */
    private static final String CATALOG_FRAGMENT_TAG = "CatalogFragmentTag";
    /**
     * The two loader ids must differ, because both loaders share the same support LoaderManager
     * and a shared id would mix up their callbacks.
     */
    private static final int LOADER_ID = 11644;
    /**
     * Share type passed to the page-render loader; onLoadFinished only opens the e-mail screen for
     * this type.
     */
    public static final String EMAIL = "email";
    public static final String EXTRA_SHARE_TYPE = "share_type";
    private static final int BITMAP_LOADER_ID = 339137;
    private static final int THUMBS_FLIP_DURATION = 250;
    @App
    HornbachApplication application;

    @Extra(HornbachConstants.Extra.EXTERNAL_ID)
    String issueId;

    /**
     * True when the activity was opened with ACTION_VIEW. It decides whether the issue id comes
     * from preferences and how tab changes leave the screen.
     */
    private boolean isStartFromAnotherApp = false;
    private RadioGroup menu;
    @Bean(HornbachFragmentFactory.class)
    OKMFragmentFactory fragmentFactory;
    /**
     * Tab id taken from the intent in initABS(); onCheckedChanged treats a click on this same id
     * as no change.
     */
    private int tabId;
    /**
     * Request codes let onActivityResult tell which started screen is returning; the first three
     * return a page number, the fourth a tab id.
     */
    private static final int REQUEST_CODE_BOOKMARKS = 1;
    private static final int REQUEST_CODE_SEARCH = 2;
    private static final int REQUEST_CODE_TOC = 3;
    private static final int REQUEST_CODE_WEBVIEW = 4;

    @Bean
    protected HornbachConfiguration configuration;

    PDFCatalogFragment catalogFragment;

    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @ViewById(R.id.page_number)
    protected TextView pageNumberView;

    @Pref
    HornbachPreferences_ hornbachPreferences;


    /**
     * Set by the page-map loader. Page changes, page labels, the contents position and page
     * rendering all read it, so they rely on the map having finished loading.
     */
    protected IssuePagesMapData issuePagesMapData;

    /**
     * Zero-based page index from the page map, updated on every page change and saved as the last
     * seen page in onDestroy().
     */
    private int currentPage;
    /**
     * Page to open once the fragment is ready. It is read from preferences in onCreate and
     * overwritten by goToPage() when a jump is requested before the fragment is initialised.
     */
    private int lastSeenPage;
    @ViewById(R.id.pageModeSwitcher)
    protected ImageView pageModeSwitcher;

    /**
     * Runs after the views are bound. The page-mode switcher only appears on tablets in landscape
     * and otherwise keeps its layout visibility.
     */
    @AfterViews
    protected void init() {
        if (UIUtils.isTablet(this) && UIUtils.isLandscape(this)) {
            pageModeSwitcher.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.pageModeSwitcher)
    void pageModeSwitcherClicked() {
        if (getPdfFragment().isDoublePageMode()) {
            getPdfFragment().setDoublePageMode(false);
        } else {
            getPdfFragment().setDoublePageMode(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras are rewritten before super.onCreate, so anything reading them during
        // base creation already sees the downloaded issue id and the PDF tab.
        Intent intent = getIntent();
        isStartFromAnotherApp = (intent != null) && (intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_VIEW));
        startFromAnotherApp(intent);

        super.onCreate(savedInstanceState);

        // This must run before the title is read on the next step, because for ACTION_VIEW starts
        // it writes the catalog title into the intent.
        setCurPageFromIntent(intent);

        getSupportActionBar().setTitle(intent.getStringExtra(HornbachConstants.Extra.CATALOG_TITLE));
        // The fragment is created before the loader starts, so the loader callback can find it and
        // build it.
        initPDFFragment();

        initLoader();

        lastSeenPage = hornbachPreferences.getLastSeenPdfPage().get();
    }

    /**
     * Only acts for ACTION_VIEW starts. The first URI path segment is taken as the page, so a path
     * "/12" leads to goToPage(12). A missing URI, an empty path or a segment that is not a number
     * is logged and ignored. The title is then looked up by external id; a database error only
     * logs and leaves the title extra unset.
     */
    private void setCurPageFromIntent(Intent intent) {
        if (isStartFromAnotherApp) {
            try {
                Uri data = getIntent().getData();
                String pageNumber = data.getPathSegments().get(0);

                goToPage(Integer.valueOf(pageNumber));
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Page index incorrect " + e.getMessage(), e);
            }

            try {
                HornbachIssueMetaDao dao = ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao();
                intent.putExtra(HornbachConstants.Extra.CATALOG_TITLE, dao.findByExternalId(intent.getStringExtra(HornbachConstants.Extra.EXTERNAL_ID)).getTitle());
            } catch (SQLException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * For ACTION_VIEW starts no caller supplies the issue, so the external id of the last
     * downloaded issue is read from preferences. It is put into both the intent and issueId, and
     * the PDF tab is marked as pressed.
     */
    private void startFromAnotherApp(Intent intent) {
        if (isStartFromAnotherApp) {
            String downloadedCatalogExternalId = hornbachPreferences.getDownloadedIssueExternalId().get();

            //set up extras to open browse issue activity

            intent.putExtra(HornbachConstants.Extra.EXTERNAL_ID, downloadedCatalogExternalId);
            issueId = downloadedCatalogExternalId;
            intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, R.id.tab_pdf);
        }
    }

    @Override
    protected boolean needToShowLeftPane() {
        return false;
    }

    @Override
    public OKMFragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    @Override
    public IssueMeta getIssueMetaByExternalId(String externalId) throws SQLException {
        return ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().findByExternalId(externalId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On honeycomb tablets these items live in the split action bar and are dispatched by
        // onMenuItemClick(View), so they are only added to the action bar menu on other devices.
        if (!UIUtils.isHoneycombTablet(this)) {
            int showAsAction;
            // In portrait the items show when there is room; in landscape they are given the
            // collapse flag. Each item also gets the with-text flag added through a bitwise OR.
            if (!UIUtils.isLandscape(this)) {
                showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
            } else {
                showAsAction = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
            }

            MenuItem item = menu.add(R.string.ab_title_toc);
            item.setIcon(R.drawable.ic_action_toc);

            item.setShowAsAction(showAsAction | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onMenuItemTOCClick();
                    return true;
                }
            });

            item = menu.add(R.string.ab_title_thumbnails);
            item.setIcon(R.drawable.ic_action_thumbnails_dark);
            item.setShowAsAction(showAsAction | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onMenuItemThumbnailsClick();
                    return true;
                }
            });

            item = menu.add(R.string.ab_title_bookmarks);
            item.setIcon(R.drawable.ic_action_bookmarks);
            item.setShowAsAction(showAsAction | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onMenuItemBookmarksClick();
                    return true;
                }
            });

            item = menu.add(R.string.ab_title_search);
            item.setIcon(R.drawable.ic_action_search_dark);
            item.setShowAsAction(showAsAction | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onMenuItemSearchClick();
                    return true;
                }
            });

            item = menu.add(R.string.ab_title_send_page);
            item.setIcon(R.drawable.ic_action_send_page);
            item.setShowAsAction(showAsAction | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onMenuItemSendPageClick();
                    return true;
                }
            });

            // The "more" item is only added outside NL/CZ, while checkLocaleForMehr() shows the
            // "more" tab only for NL/CZ, so on these devices the entry appears in exactly one of
            // the two places.
            if (!isNLCZLocale()) {
                item = menu.add(R.string.menu_more);
                item.setIcon(R.drawable.ic_menu_more);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Acts as if the "more" tab were checked, so the activity leaves the
                        // screen with that tab id.
                        onCheckedChanged(HornbachBrowseIssueActivity.this.menu, R.id.tab_more);
                        return true;
                    }
                });
            }
        }
        // Always returns true so the menu is shown, even when no items were added on honeycomb
        // tablets.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Bookmarks, search and contents all return a page number under the same extra key. It
            // defaults to page 0 and is only read on RESULT_OK, so a cancelled screen leaves the
            // page unchanged.
            case REQUEST_CODE_BOOKMARKS: {
                if (resultCode == RESULT_OK) {
                    int pageNumber = data.getIntExtra("de.galvetix.okm.PAGE_NUMBER", 0);
                    goToPage(pageNumber);
                }
                break;
            }
            case REQUEST_CODE_SEARCH: {
                if (resultCode == RESULT_OK) {
                    int pageNumber = data.getIntExtra("de.galvetix.okm.PAGE_NUMBER", 0);
                    goToPage(pageNumber);
                }
                break;
            }
            case REQUEST_CODE_TOC: {
                if (resultCode == RESULT_OK) {
                    int pageNumber = data.getIntExtra("de.galvetix.okm.PAGE_NUMBER", 0);
                    goToPage(pageNumber);
                }
                break;
            }
            case REQUEST_CODE_WEBVIEW: {
                if (resultCode == RESULT_OK) {
                    // A missing tab extra gives -1, which differs from tabId, so onCheckedChanged
                    // still leaves this screen.
                    int id = data.getIntExtra(HornbachConstants.Extra.TAB_ID_PRESSED, -1);
                    onCheckedChanged(menu, id);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The action bar, split bar and page label position are set up on every start, not only on
     * creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initABS();
        initSplitABS();
        initPositionPageNumberTextView();
    }

    /**
     * Sets the page label's bottom margin from a dimension resource, so its distance from the
     * bottom edge can differ per configuration.
     */
    private void initPositionPageNumberTextView() {
        TextView textView = (TextView) findViewById(R.id.page_number);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.bottomMargin = (int) getResources().getDimension(R.dimen.pageNumber_margin_bottom);
        textView.setLayoutParams(params);
    }

    private void initSplitABS() {
        final LinearLayout splitActionBar = (LinearLayout) findViewById(R.id.split_action_bar);

        if (UIUtils.isHoneycombTablet(this)) {
            // The height is copied inside post(), which runs after layout, so the action bar
            // height is read once the bar has been measured. Read right away it could still be
            // zero.
            splitActionBar.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) splitActionBar.getLayoutParams();
                    layoutParams.height = getSupportActionBar().getHeight();
                    splitActionBar.setLayoutParams(layoutParams);
                }
            });
            splitActionBar.setVisibility(View.VISIBLE);
            // Old children are removed first, because this runs on every onStart and would
            // otherwise stack a new copy of the layout each time.
            splitActionBar.removeAllViews();
            RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.split_abs_pdfscreen, null);
            splitActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));
            splitActionBar.addView(relativeLayout);
        }
    }

    private void initABS() {
        // tabId has to be assigned before the listener is set and check(tabId) is called. check()
        // fires onCheckedChanged, and only the equality guard there keeps the activity from
        // finishing itself.
        Bundle bundle = getIntent().getExtras();
        tabId = bundle.getInt(HornbachConstants.Extra.TAB_ID_PRESSED);
        showDisplayLogo();
        RelativeLayout headerMenu = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_main_screen, null);
        menu = (RadioGroup) headerMenu.findViewById(R.id.tabs_menu);
        menu.setOnCheckedChangeListener(this);
        menu.check(tabId);
        getSupportActionBar().setCustomView(headerMenu);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        checkLocaleForBarCodeScanner();
        checkLocaleForMehr();
        initSizeItemsOnABS();
    }

    /**
     * For 720 dpi displays logo on ActionBar is visible. also for 600 dpi on landscape orientation.
     */
    public boolean isVisibleLogoOnABS() {
        int dpi = getResources().getInteger(R.integer.isDpi);
        return (dpi >= 720) || (dpi >= 600 && UIUtils.isLandscape(this));
    }

    private void showDisplayLogo() {
        getSupportActionBar().setDisplayShowHomeEnabled(isVisibleLogoOnABS());
        getSupportActionBar().setDisplayUseLogoEnabled(isVisibleLogoOnABS());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (tabId != checkedId) {
            if (isStartFromAnotherApp) {
                Intent intent = new Intent(this, HornbachActivity_.class);
                intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, checkedId);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, checkedId);
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }
        }
    }

    private void checkLocaleForBarCodeScanner() {
        // The barcode tab and its divider are hidden for NL/CZ and shown elsewhere.
        menu.findViewById(R.id.tab_barcode).setVisibility(isNLCZLocale() ? View.GONE : View.VISIBLE);
        menu.findViewById(R.id.tab_barcode_divider).setVisibility(isNLCZLocale() ? View.GONE : View.VISIBLE);
    }

    private void checkLocaleForMehr() {
        if (!UIUtils.isHoneycombTablet(this)) {
            // On phones and on tablets before honeycomb, the "more" tab and its divider show only
            // for NL/CZ. Everywhere else that entry is reached through the options menu.
            menu.findViewById(R.id.tab_more).setVisibility(isNLCZLocale() ? View.VISIBLE : View.GONE);
            menu.findViewById(R.id.tab_more_divider).setVisibility(isNLCZLocale() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isNLCZLocale() {
        // The locale comes from a string resource and is compared without regard to case, so "cz"
        // and "CZ" both match.
        String locale = getString(R.string.localization_parameter);
        return locale.equalsIgnoreCase("CZ") || locale.equalsIgnoreCase("NL");
    }

    private void initSizeItemsOnABS() {
        // Only for CZ and not on honeycomb tablets, the "more" and "stores" tabs get fixed weights
        // of 1.1 and 0.94, so "more" takes a slightly larger share of the row.
        if (getString(R.string.localization_parameter).equalsIgnoreCase("CZ") && !UIUtils.isHoneycombTablet(this)) {
            menu.findViewById(R.id.tab_more).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.1f));
            menu.findViewById(R.id.tab_stores).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0.94f));
        }
    }

    /**
     * OnClick methods
     */
    public void onMenuItemClick(View v) {
        // Click handler for the split action bar items, sending each view id to the same action
        // the menu items call. Other ids are ignored.
        switch (v.getId()) {
            case R.id.item_toc:
                onMenuItemTOCClick();
                break;
            case R.id.item_thumbnails:
                onMenuItemThumbnailsClick();
                break;
            case R.id.item_bookmarks:
                onMenuItemBookmarksClick();
                break;
            case R.id.item_search:
                onMenuItemSearchClick();
                break;
            case R.id.item_send:
                onMenuItemSendPageClick();
                break;
        }
    }

    private void onMenuItemTOCClick() {
        Intent intent = new Intent(this, HornbachTOCActivity_.class);
        // The contents screen gets the issue's external id and returns the chosen page under
        // REQUEST_CODE_TOC.
        intent.putExtra(HornbachConstants.Extra.EXTERNAL_ID, getIssue().getExternalId());
        startActivityForResult(intent, REQUEST_CODE_TOC);
    }

    private void onMenuItemThumbnailsClick() {
        openOrCloseThumbnails();
    }


    @UiThread
    protected void openOrCloseThumbnails() {
        // Does nothing until the fragment exists and has a thumbnail gallery, which only happens
        // after the page map has loaded and the fragment has been built.
        if (getPdfFragment() != null && getPdfFragment().getThumbnailsGalleryWrapper() != null) {
            if (getPdfFragment().getThumbnailsGalleryWrapper().isOpened()) {
                getPdfFragment().getThumbnailsGalleryWrapper().close();
            } else {
                getPdfFragment().getThumbnailsGalleryWrapper().open();
            }
        }
    }

    private void onMenuItemBookmarksClick() {
        Intent intent = new Intent(this, HornbachBookmarksActivity_.class);
        intent.putExtra(HornbachConstants.Extra.EXTERNAL_ID, getIssue().getExternalId());
        // Passes the current zero-based page so the bookmarks screen knows which page is open.
        intent.putExtra("de.galvetix.okm.PAGE_NUMBER", currentPage);
        startActivityForResult(intent, REQUEST_CODE_BOOKMARKS);
    }

    private void onMenuItemSearchClick() {
        Intent intent = new Intent(this, HornbachSearchActivity_.class);
        intent.putExtra(HornbachConstants.Extra.EXTERNAL_ID, getIssue().getExternalId());

        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    private void onMenuItemSendPageClick() {
        // The progress bar stays visible until the render loader's onLoadFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        initLoader(EMAIL);

        // Records a share click with the analytics helper; an invalid parameter only logs and does
        // not block sending.
        Map<String, String> map = new HashMap<String, String>();
        map.put("DCSext.event_act", "empfehlen");
        map.put("WT.dl", "99");
        try {
            WebtrendsUtil.onButtonClickEvent("Share", map);
        } catch (IllegalWebtrendsParameterValueException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }

    /**
     * Loader - IssuePagesMapLoader.
     */
    private class CatalogPageMapLoaderCallbacks implements LoaderManager.LoaderCallbacks<IssuePagesMapData> {

        @Override
        public Loader<IssuePagesMapData> onCreateLoader(int id, Bundle args) {
            // Without arguments an empty catalog id is passed to the loader.
            String catalogId = args == null ? "" : args.getString(ARG_CATALOG_ID);
            return new IssuePagesMapLoader(HornbachBrowseIssueActivity.this, catalogId);
        }

        @Override
        public void onLoadFinished(Loader<IssuePagesMapData> loader, IssuePagesMapData data) {

            // Stored before anything else, because the fragment's page-change callbacks read this
            // field.
            issuePagesMapData = data;

            if (issuePagesMapData.isPdfExists) {
                if (catalogFragment != null) {
                    catalogFragment.build(initCatalogFragmentBuilder(data.pagesMap));
                }

                // Landscape opens in double-page mode, portrait in single-page mode with page
                // fitting turned off.
                if (UIUtils.isLandscape(HornbachBrowseIssueActivity.this)) {
                    catalogFragment.setDoublePageMode(true);
                } else {
                    catalogFragment.setDoublePageMode(false);
                }
                if (!UIUtils.isLandscape(HornbachBrowseIssueActivity.this)) {
                    catalogFragment.setFitPage(false);
                }
                // Restores the remembered page now that the fragment can take page jumps.
                goToPage(lastSeenPage);
            } else {
                showPdfNotExistsDialog();
            }
        }

        @Override
        public void onLoaderReset(Loader<IssuePagesMapData> loader) {
        }
    }

    /**
     * initLoader reuses an existing loader with this id, so after a configuration change the
     * earlier result is delivered again instead of loading anew.
     */
    private void initLoader() {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_CATALOG_ID, issueId);
        getSupportLoaderManager().initLoader(LOADER_ID, arguments, catalogPagesMapDataLoaderCallbacks);
    }

    protected void initPDFFragment() {
        // A fragment already added under the tag, for example after recreation, is reused rather
        // than added twice.
        catalogFragment = getPdfFragment();

        if (catalogFragment == null) {
            catalogFragment = PDFCatalogFragment.newInstance(0L);
            getSupportFragmentManager().beginTransaction().add(R.id.right_pane, catalogFragment, CATALOG_FRAGMENT_TAG).commit();
            // Runs the commit at once, so getPdfFragment() can find the fragment by its tag
            // straight away instead of returning null until the transaction runs later.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @UiThread
    protected void goToPage(int pageNumber) {
        PDFCatalogFragment catalogFragment = getPdfFragment();
        if (catalogFragment != null && catalogFragment.isInited()) {
            catalogFragment.goToPage(pageNumber);
        } else {
            // wait until fragment will created and set page number
            lastSeenPage = pageNumber;
        }
    }

    protected PDFCatalogFragment getPdfFragment() {
        // Returns null until the fragment has been added under CATALOG_FRAGMENT_TAG.
        return (PDFCatalogFragment) getSupportFragmentManager().findFragmentByTag(CATALOG_FRAGMENT_TAG);
    }

    /**
     * Listeners
     */

    private OnScaleChangedListener onScaleChangedListener = new OnScaleChangedListener() {

        @Override
        public void onScaleChanged(float scale) {

        }
    };

    private OnOverlayClickListener onOverlayClickListener = new OnOverlayClickListener() {

        @Override
        public boolean onOverlayClick(Overlayable overlayable) {
            // Chooses the action from the overlay's target string and then records the hotspot
            // click whatever the target was, including targets that match no branch.
            Overlay overlay = (Overlay) overlayable;
            String overlayTarget = overlay.getTarget();
            if (overlayTarget.equals("mailto")) {
                ActivityStarter.startSendEmailActivity(overlay.getUrl(), HornbachBrowseIssueActivity.this);
            } else if (overlayTarget.equals("_javascript")) {
                // Script overlays are skipped for NL and CZ. Elsewhere the issue's deep-link
                // prefix is joined to the overlay URL and opened in a web view, which can hand
                // back a tab id through REQUEST_CODE_WEBVIEW.
                if (!getString(R.string.localization_parameter).equalsIgnoreCase("NL") && !getString(R.string.localization_parameter).equalsIgnoreCase("CZ")) {
                    Intent intent = new Intent("de.galvetix.okm.WebViewActivity");
                    intent.putExtra(HornbachConstants.Extra.URL, getIssue().getIssueSettings().getDeepLinkPrefix() + overlay.getUrl());
                    startActivityForResult(intent, REQUEST_CODE_WEBVIEW);
                }
            } else if (overlayTarget.equals("_webpage") || overlayTarget.equals("_searchterm")) {
                ActivityStarter.startWebViewActivity(overlay.getUrl(), HornbachBrowseIssueActivity.this);
            } else if (overlayTarget.equals("_onlinekatpage")) {
                // For in-catalog links the overlay URL holds the page number as decimal text.
                goToPage(Integer.parseInt(overlay.getUrl()));
            } else if (overlayTarget.equals("_video")) {
                startVideoActivity(overlay.getUrl());
            } else if (overlayTarget.equals("_link") || overlayTarget.equals("_link._rotated")) {
                ActivityStarter.startWebViewActivity(overlay.getUrl(), HornbachBrowseIssueActivity.this);
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("WT.mc_id", getMcIdByCurrentLocale());
            map.put("hb_and", "1");
            try {
                WebtrendsUtil.onCustomEvent("Hotspot click event", map);
            } catch (IllegalWebtrendsParameterValueException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }

            // Returns false after handling the click.
            return false;
        }
    };
    /**
     * Created when the activity is constructed, so it posts to the thread that builds the
     * activity. Only used to delay hiding the page label.
     */
    Handler mHandler = new Handler();

    Runnable hidePageNumberRunnable = new Runnable() {
        @Override
        public void run() {
            pageNumberView.setVisibility(View.INVISIBLE);
        }
    };
    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageChanged(long leftPageId, long rightPageId) {
            // A negative left id means the spread has no left page, so the right page id gives the
            // index. For example, left -1 and right 7 map page 7 to its index.
            currentPage = issuePagesMapData.pagesMap.getPageIndexById((leftPageId < 0) ? rightPageId : leftPageId);
            updateCurrentPage(currentPage);
            updateTocPosition(currentPage);
        }
    };
    /**
     * Thumbnail tow bar view. It is null until the fragment is built, and its pressed state
     * records whether the thumbnails are open.
     */
    private View viewThumbs;
    private ThumbnailsListener thumbnailsListener = new ThumbnailsListener() {

        @Override
        public void onThumbnailsClosed() {
            // On close the page label is shown again for the current page, because it was hidden
            // while the thumbnails were open.
            if (viewThumbs != null) {
                viewThumbs.setPressed(false);
                updateCurrentPage(currentPage);
            }
        }

        @Override
        public void onThumbnailsOpen() {
            if (viewThumbs != null) {
                viewThumbs.setPressed(true);
                // Hides the page label while the thumbnails cover the page.
                pageNumberView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Raw-typed callbacks for the page-map loader, passed to initLoader() under LOADER_ID.
     */
    protected LoaderManager.LoaderCallbacks catalogPagesMapDataLoaderCallbacks = new CatalogPageMapLoaderCallbacks();

    private CatalogFragmentBuilder initCatalogFragmentBuilder(PagesMap pagesMap) {

        // A new tow bar view is inflated each time the fragment is built, and viewThumbs is
        // replaced with it.
        viewThumbs = View.inflate(HornbachBrowseIssueActivity.this, R.layout.view_thumbs_towbar, null);

        ThumbnailsViewConfiguration thumbnailsConfiguration = new ThumbnailsViewConfiguration();
        thumbnailsConfiguration.setThumbImageBackgroundResId(R.drawable.bg_thumbnails);
        thumbnailsConfiguration.setTowbarView(viewThumbs);
        thumbnailsConfiguration.setThumbnailsVisible(true);
        thumbnailsConfiguration.setThumbnailsHeight((int) getResources().getDimension(R.dimen.height_thumbnails));
        thumbnailsConfiguration.setNeedToShowTitles(true);
        thumbnailsConfiguration.setWithSpacingInDoublePageMode(true);
        thumbnailsConfiguration.setShouldUseCustomAnimation(true);
        thumbnailsConfiguration.setCustomAnimation(customAnimationThumbs);


        OverlaysConfiguration overlaysConfiguration = new OverlaysConfiguration();
        overlaysConfiguration.setOverlaysHighlighted(true);
        // Overlay highlights are set to show for 2000 ms.
        overlaysConfiguration.setShowOverlaysTimeout(2000L);
        overlaysConfiguration.setPageDiscolored(true);

        overlaysConfiguration.setHighlightingBackgroundRes(R.color.overlayFillColor);

        CatalogFragmentBuilder catalogFragmentBuilder = new CatalogFragmentBuilder(pagesMap);
        catalogFragmentBuilder.onScaleChangedListener(onScaleChangedListener);
        catalogFragmentBuilder.onOverlayClickListener(onOverlayClickListener);
        // The fragment is set not to save the page mode, since the page-map callback sets the mode
        // from the orientation each time; the current scale is saved.
        catalogFragmentBuilder.saveSelectedPageMode(false);
        catalogFragmentBuilder.setThumbnailsListener(thumbnailsListener);
        catalogFragmentBuilder.thumbnailsViewConfiguration(thumbnailsConfiguration);
        catalogFragmentBuilder.setDoublePageModeEnabled(true);
        catalogFragmentBuilder.saveCurrentScale(true);
        catalogFragmentBuilder.setPageChangeListener(onPageChangeListener);
        catalogFragmentBuilder.overlaysConfiguration(overlaysConfiguration);

        return catalogFragmentBuilder;
    }


    private void startVideoActivity(String videoPath) {
        // The overlay URL is passed as the video path extra.
        Intent intent = new Intent(this, VideoActivity_.class);
        intent.putExtra(HornbachConstants.Extra.VIDEO_PATH, videoPath);
        startActivity(intent);
    }

    private String getMcIdByCurrentLocale() {
        // Returns one fixed analytics campaign id when the current locale is "at" and the other
        // one for every other locale.
        if (HornbachUtil.getCurrentLocale(this).equals("at")) {
            return "at13and001";
        } else {
            return "de13and001";
        }
    }

    /**
     * Does nothing while the thumbnails are open. In double-page mode with 10 pages, index 0 shows
     * "1", index 3 shows "4/5" and index 9 shows "10". An index outside 0 to 9 leaves the label
     * empty. Single-page mode always shows index + 1. This reads viewThumbs, so it relies on the
     * fragment having been built.
     */
    private void updateCurrentPage(int currentPage) {
        if (!viewThumbs.isPressed()) {
            String textPage = "";
            int maxPageNumber = issuePagesMapData.pagesMap.getPagesCount();
            if (getPdfFragment().isDoublePageMode()) {
                if ((currentPage > 0) && (currentPage < (maxPageNumber - 1))) {
                    textPage = (currentPage + 1) + "/" + (currentPage + 2);
                } else if (currentPage == 0) {
                    textPage = Integer.toString(currentPage + 1);

                } else if (currentPage == maxPageNumber - 1) {
                    textPage = Integer.toString(currentPage + 1);
                }
            } else {
                textPage = Integer.toString(currentPage + 1);
            }

            pageNumberView.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the 5000 ms countdown on every page change,
            // so the label only hides 5 seconds after the last change.
            mHandler.removeCallbacks(hidePageNumberRunnable);
            mHandler.postDelayed(hidePageNumberRunnable, 5000);

            pageNumberView.setText(textPage);
        }
    }

    /**
     * Stores the index of the last contents entry whose page is not after currentPage. With entry
     * pages 0, 4 and 10, page 5 stores 1 and page 12 stores 2. If the first entry starts after
     * currentPage, -1 is stored; an empty list stores nothing.
     */
    private void updateTocPosition(int currentPage) {
        int countOfTocItems = issuePagesMapData.toc.size();
        for (int i = 0; i < countOfTocItems; i++) {
            if (currentPage < issuePagesMapData.toc.get(i).getPageNumber()) {
                application.getPreferences().edit().getTocSelectedGroupPosition().put(i - 1).apply();
                return;
            }
        }
        if (countOfTocItems > 0) {
            application.getPreferences().edit().getTocSelectedGroupPosition().put(countOfTocItems - 1).apply();
        }
    }

    private void showPdfNotExistsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_open_pdf_title)
                .setMessage(R.string.error_open_pdf_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity closes when the user confirms the dialog.
                        finish();
                    }
                })
                .show();
    }

    /**
     * If the loader already exists, restartLoader is used so the new arguments and the currently
     * visible pages are rendered. initLoader would deliver the old result again.
     */
    private void initLoader(String shareType) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_SHARE_TYPE, shareType);
        Loader<RenderedPageLoader.BitmapResult> loader = getSupportLoaderManager().getLoader(BITMAP_LOADER_ID);
        if (loader == null) {
            getSupportLoaderManager().initLoader(BITMAP_LOADER_ID, arguments, bitmapUriLoaderCallbacks);
        } else {
            getSupportLoaderManager().restartLoader(BITMAP_LOADER_ID, arguments, bitmapUriLoaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<RenderedPageLoader.BitmapResult> bitmapUriLoaderCallbacks = new LoaderManager.LoaderCallbacks<RenderedPageLoader.BitmapResult>() {
        @Override
        public Loader<RenderedPageLoader.BitmapResult> onCreateLoader(int id, Bundle args) {
            // Called by the loader manager when the render loader is created or restarted. It
            // reads the currently visible page ids from the fragment, so it needs both the
            // fragment and the page map.
            String type = args.getString(EXTRA_SHARE_TYPE);
            // Double-page mode renders the left and the right page of the current view.
            if (getPdfFragment().isDoublePageMode()) {
                return new RenderedPageLoader(HornbachBrowseIssueActivity.this, issuePagesMapData.pagesMap.getPageEntityById(getPdfFragment().getLeftPageId()), issuePagesMapData.pagesMap.getPageEntityById(getPdfFragment().getRightPageId()), 709, 1389, configuration, type);
            } else {
                return new RenderedPageLoader(HornbachBrowseIssueActivity.this, issuePagesMapData.pagesMap.getPageEntityById(getPdfFragment().getLeftPageId()), 709, 1389, configuration, type);
            }

        }

        @Override
        public void onLoadFinished(Loader<RenderedPageLoader.BitmapResult> loader, RenderedPageLoader.BitmapResult data) {
            // The share type is compared with the EMAIL constant by reference, not with equals().
            if (data.shareType == EMAIL) {
                // The mail text names the page as the screen does (one-based).
                ActivityStarter.startSendEmailActivity(null, getString(R.string.send_page_subject), String.format(getString(R.string.send_page_text), currentPage + 1), data.uri, HornbachBrowseIssueActivity.this);
            }

            // The progress bar is hidden whether or not a mail screen was started.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<RenderedPageLoader.BitmapResult> loader) {
        }

    };
    /**
     * Flip animations for showing and hiding the thumbnail strip. Both use the same duration,
     * interpolator, half the display width and the thumbnail height, and only the first two
     * arguments differ: 90 to 0 for showing, 0 to 90 for hiding.
     */
    public SlidingView.CustomAnimation customAnimationThumbs = new SlidingView.CustomAnimation() {

        @Override
        public Animation showThumbs() {
            Flip3dAnimation animation = new Flip3dAnimation(90, 0, getResources().getDisplayMetrics().widthPixels / 2, getResources().getDimension(R.dimen.height_thumbnails));
            animation.setDuration(THUMBS_FLIP_DURATION);
            animation.setInterpolator(new AccelerateInterpolator());
            return animation;
        }

        @Override
        public Animation hideThumbs() {
            Flip3dAnimation animation = new Flip3dAnimation(0, 90, getResources().getDisplayMetrics().widthPixels / 2, getResources().getDimension(R.dimen.height_thumbnails));
            animation.setDuration(THUMBS_FLIP_DURATION);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the hide flip ends, the gallery is closed without its own animation so
                    // the strip ends up closed.
                    getPdfFragment().getThumbnailsGalleryWrapper().closeWithoutAnimation();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return animation;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the current page for onCreate to read on the next start, and resets the stored
        // contents position to -1.
        hornbachPreferences.edit().getLastSeenPdfPage().put(currentPage).apply();
        application.getPreferences().edit().getTocSelectedGroupPosition().put(-1).apply();
    }
}
