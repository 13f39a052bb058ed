// Stand-in for by.alretia.catalog.pdf.ui.pdf.PDFCatalogFragment of the PDF catalog viewer library (outside
// code with a native renderer, not on any registry). Each page is a plain sheet with its title and its
// overlays as tappable areas; previous/next buttons turn pages; a thumbnails strip opens under the towbar.
package by.alretia.catalog.pdf.ui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import by.alretia.catalog.pdf.map.PageMapEntity;
import by.alretia.catalog.pdf.map.PagesMap;
import by.alretia.catalog.pdf.overlay.Overlayable;
import by.alretia.catalog.pdf.overlay.PageOverlayType;
import by.alretia.catalog.pdf.ui.overlay.OverlaysConfiguration;
import by.alretia.catalog.pdf.ui.slidingview.SlidingView;
import by.alretia.catalog.pdf.ui.thumbnails.ThumbnailsViewConfiguration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFCatalogFragment extends Fragment {

    private static final String ARG_PAGE_ID = "by.alretia.catalog.pdf.PAGE_ID";
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** The stand-in's pages are A4 portrait sheets: height / width. */
    private static final float PAGE_RATIO = 1.414f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable unhighlight = () -> {
        highlighted = false;
        render();
    };

    private CatalogFragmentBuilder builder;
    private PagesMap pagesMap;
    /** Double-page mode spreads as {left index, right index}, -1 for an empty side. */
    private List<int[]> spreads;
    private int currentIndex;
    private boolean doublePageMode;
    private boolean fitPage = true;
    private boolean highlighted;
    private float scale = 1f;

    private FrameLayout root;
    private LinearLayout spreadLayout;
    private Button previousButton;
    private Button nextButton;
    private SlidingView gallery;
    private LinearLayout thumbnails;

    /**
     * @param pageId the page shown first after build
     */
    public static PDFCatalogFragment newInstance(long pageId) {
        PDFCatalogFragment fragment = new PDFCatalogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PAGE_ID, pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        root = new FrameLayout(context);
        root.setBackgroundColor(Color.DKGRAY);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        spreadLayout = new LinearLayout(context);
        spreadLayout.setGravity(Gravity.CENTER);
        scrollView.addView(spreadLayout, new FrameLayout.LayoutParams(MATCH, MATCH));
        root.addView(scrollView, new FrameLayout.LayoutParams(MATCH, MATCH));
        previousButton = addTurnButton("\u2039", Gravity.LEFT, -1);
        nextButton = addTurnButton("\u203A", Gravity.RIGHT, 1);
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                v.post(this::render);
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(unhighlight);
    }

    /**
     * Shows the builder's pages, starting with the page given to newInstance.
     */
    public void build(CatalogFragmentBuilder builder) {
        this.builder = builder;
        pagesMap = builder.pagesMap;
        spreads = makeSpreads();
        ThumbnailsViewConfiguration configuration = builder.thumbnailsViewConfiguration;
        if (configuration.isThumbnailsVisible()) {
            thumbnails = new LinearLayout(getActivity());
            HorizontalScrollView strip = new HorizontalScrollView(getActivity());
            strip.setBackgroundColor(Color.BLACK);
            strip.addView(thumbnails);
            strip.setLayoutParams(new LinearLayout.LayoutParams(MATCH, configuration.getThumbnailsHeight()));
            gallery = new SlidingView(getActivity(), configuration.getTowbarView(), strip,
                    configuration.isShouldUseCustomAnimation() ? configuration.getCustomAnimation() : null,
                    builder.thumbnailsListener);
            fillThumbnails();
            root.addView(gallery, new FrameLayout.LayoutParams(MATCH, WRAP, Gravity.BOTTOM));
        }
        show(pagesMap.getPageIndexById(getArguments().getLong(ARG_PAGE_ID)));
    }

    public boolean isInited() {
        return pagesMap != null;
    }

    /**
     * Shows the page at this index (in double-page mode with its spread); after build.
     */
    public void goToPage(int pageIndex) {
        show(pageIndex);
    }

    public boolean isDoublePageMode() {
        return doublePageMode;
    }

    public void setDoublePageMode(boolean doublePageMode) {
        this.doublePageMode = doublePageMode && builder.doublePageModeEnabled;
        fillThumbnails();
        show(currentIndex);
    }

    /**
     * True: the whole page fits the view; false: the page fills the view's width and scrolls.
     */
    public void setFitPage(boolean fitPage) {
        this.fitPage = fitPage;
        render();
    }

    public long getLeftPageId() {
        return pageId(shownIndexes()[0]);
    }

    public long getRightPageId() {
        return pageId(shownIndexes()[1]);
    }

    /**
     * The thumbnails strip, or null before build and when the configuration has no thumbnails.
     */
    public SlidingView getThumbnailsGalleryWrapper() {
        return gallery;
    }

    private List<int[]> makeSpreads() {
        List<int[]> result = new ArrayList<>();
        int count = pagesMap.getPagesCount();
        for (int i = 0; i < count; i++) {
            if (pagesMap.getPageEntityByIndex(i).isFirstInChapter()) {
                result.add(new int[]{-1, i});
            } else if (i + 1 < count && !pagesMap.getPageEntityByIndex(i + 1).isFirstInChapter()) {
                result.add(new int[]{i, i + 1});
                i++;
            } else {
                result.add(new int[]{i, -1});
            }
        }
        return result;
    }

    private int[] shownIndexes() {
        if (!doublePageMode) {
            return new int[]{currentIndex, -1};
        }
        for (int[] spread : spreads) {
            if (spread[0] == currentIndex || spread[1] == currentIndex) {
                return spread;
            }
        }
        return new int[]{-1, -1};
    }

    private long pageId(int index) {
        return index < 0 ? -1 : pagesMap.getPageEntityByIndex(index).getId();
    }

    /**
     * The page index one page (or spread) away in the direction of step, or -1 if there is none.
     */
    private int turnTarget(int step) {
        if (!doublePageMode) {
            int index = currentIndex + step;
            return index >= 0 && index < pagesMap.getPagesCount() ? index : -1;
        }
        int position = spreads.indexOf(shownIndexes()) + step;
        if (position < 0 || position >= spreads.size()) {
            return -1;
        }
        int[] spread = spreads.get(position);
        return spread[0] >= 0 ? spread[0] : spread[1];
    }

    private void show(int index) {
        currentIndex = Math.max(0, Math.min(index, pagesMap.getPagesCount() - 1));
        if (!builder.saveCurrentScale) {
            fitPage = true;
        }
        OverlaysConfiguration overlays = builder.overlaysConfiguration;
        highlighted = overlays.isOverlaysHighlighted();
        handler.removeCallbacks(unhighlight);
        if (highlighted) {
            handler.postDelayed(unhighlight, overlays.getShowOverlaysTimeout());
        }
        render();
        builder.pageChangeListener.onPageChanged(getLeftPageId(), getRightPageId());
    }

    private void render() {
        if (pagesMap == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        int slots = doublePageMode ? 2 : 1;
        int width = root.getWidth() / slots;
        int fitWidth = Math.min(width, (int) (root.getHeight() / PAGE_RATIO));
        int sheetWidth = fitPage ? fitWidth : width;
        int sheetHeight = (int) (sheetWidth * PAGE_RATIO);
        spreadLayout.removeAllViews();
        int[] shown = shownIndexes();
        for (int i = 0; i < slots; i++) {
            View sheet = shown[i] < 0 ? new View(getActivity())
                    : makeSheet(pagesMap.getPageEntityByIndex(shown[i]), sheetWidth, sheetHeight);
            spreadLayout.addView(sheet, new LinearLayout.LayoutParams(sheetWidth, sheetHeight));
        }
        previousButton.setEnabled(turnTarget(-1) >= 0);
        nextButton.setEnabled(turnTarget(1) >= 0);
        float newScale = (float) sheetWidth / fitWidth;
        if (newScale != scale) {
            scale = newScale;
            builder.scaleChangedListener.onScaleChanged(scale);
        }
    }

    private View makeSheet(PageMapEntity page, int width, int height) {
        Context context = getActivity();
        OverlaysConfiguration configuration = builder.overlaysConfiguration;
        FrameLayout sheet = new FrameLayout(context);
        sheet.setBackgroundColor(highlighted && configuration.isPageDiscolored() ? Color.LTGRAY : Color.WHITE);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setText(TextUtils.isEmpty(page.getPageName()) ? page.getPageTitle() : page.getPageTitle() + "\n" + page.getPageName());
        sheet.addView(title, new FrameLayout.LayoutParams(MATCH, MATCH));
        for (Overlayable overlay : page.getOverlays()) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(highlighted
                    ? getResources().getColor(configuration.getHighlightingBackgroundRes()) : Color.TRANSPARENT);
            View area;
            if (overlay.getOverlayType() == PageOverlayType.IconNoScalable) {
                ImageView icon = new ImageView(context);
                icon.setImageBitmap(decode(overlay.getIconPath()));
                area = icon;
            } else {
                background.setStroke(2, Color.GRAY);
                area = new View(context);
            }
            area.setBackgroundDrawable(background);
            area.setOnClickListener(v -> builder.overlayClickListener.onOverlayClick(overlay));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) ((overlay.getX2() - overlay.getX1()) * width), (int) ((overlay.getY2() - overlay.getY1()) * height));
            params.leftMargin = (int) (overlay.getX1() * width);
            params.topMargin = (int) (overlay.getY1() * height);
            sheet.addView(area, params);
        }
        return sheet;
    }

    /**
     * The image file at path, or null; read through a stream (decodeFile needs java.io opened on a JVM host).
     */
    private static Bitmap decode(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private Button addTurnButton(String text, int gravity, int step) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setEnabled(false);
        button.setOnClickListener(v -> {
            int target = turnTarget(step);
            if (target >= 0) {
                show(target);
            }
        });
        root.addView(button, new FrameLayout.LayoutParams(WRAP, WRAP, gravity | Gravity.CENTER_VERTICAL));
        return button;
    }

    /**
     * One thumbnail per page; in double-page mode with spacing, the pages of a spread stand together.
     */
    private void fillThumbnails() {
        if (gallery == null) {
            return;
        }
        Context context = getActivity();
        ThumbnailsViewConfiguration configuration = builder.thumbnailsViewConfiguration;
        int height = configuration.getThumbnailsHeight();
        thumbnails.removeAllViews();
        for (int[] spread : spreads) {
            for (int index : spread) {
                if (index < 0) {
                    continue;
                }
                PageMapEntity page = pagesMap.getPageEntityByIndex(index);
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                ImageView image = new ImageView(context);
                image.setBackgroundResource(configuration.getThumbImageBackgroundResId());
                image.setImageBitmap(decode(page.getThumbnailPath()));
                item.addView(image, new LinearLayout.LayoutParams(MATCH, 0, 1f));
                if (configuration.isNeedToShowTitles()) {
                    TextView title = new TextView(context);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(Color.WHITE);
                    title.setText(page.getPageTitle());
                    item.addView(title, new LinearLayout.LayoutParams(MATCH, WRAP));
                }
                item.setOnClickListener(v -> show(index));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (height / PAGE_RATIO), MATCH);
                boolean pairedWithLeft = doublePageMode && configuration.isWithSpacingInDoublePageMode()
                        && index == spread[1] && spread[0] >= 0;
                params.leftMargin = pairedWithLeft ? 0 : height / 8;
                thumbnails.addView(item, params);
            }
        }
    }
}
