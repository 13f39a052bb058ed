// Stand-in for by.alretia.catalog.pdf.ui.thumbnails.ThumbnailsViewConfiguration of the PDF catalog viewer
// library (outside code, not on any registry): the thumbnails strip and its towbar (the handle that opens it).
package by.alretia.catalog.pdf.ui.thumbnails;

import android.view.View;

import by.alretia.catalog.pdf.ui.slidingview.SlidingView;

public class ThumbnailsViewConfiguration {

    private int thumbImageBackgroundResId;
    private View towbarView;
    private boolean thumbnailsVisible;
    private int thumbnailsHeight;
    private boolean needToShowTitles;
    private boolean withSpacingInDoublePageMode;
    private boolean shouldUseCustomAnimation;
    private SlidingView.CustomAnimation customAnimation;

    public int getThumbImageBackgroundResId() {
        return thumbImageBackgroundResId;
    }

    public void setThumbImageBackgroundResId(int thumbImageBackgroundResId) {
        this.thumbImageBackgroundResId = thumbImageBackgroundResId;
    }

    public View getTowbarView() {
        return towbarView;
    }

    public void setTowbarView(View towbarView) {
        this.towbarView = towbarView;
    }

    /**
     * Without it the viewer has no thumbnails strip.
     */
    public boolean isThumbnailsVisible() {
        return thumbnailsVisible;
    }

    public void setThumbnailsVisible(boolean thumbnailsVisible) {
        this.thumbnailsVisible = thumbnailsVisible;
    }

    public int getThumbnailsHeight() {
        return thumbnailsHeight;
    }

    public void setThumbnailsHeight(int thumbnailsHeight) {
        this.thumbnailsHeight = thumbnailsHeight;
    }

    public boolean isNeedToShowTitles() {
        return needToShowTitles;
    }

    public void setNeedToShowTitles(boolean needToShowTitles) {
        this.needToShowTitles = needToShowTitles;
    }

    /**
     * In double-page mode the thumbnails stand in pairs, with spacing only between the pairs.
     */
    public boolean isWithSpacingInDoublePageMode() {
        return withSpacingInDoublePageMode;
    }

    public void setWithSpacingInDoublePageMode(boolean withSpacingInDoublePageMode) {
        this.withSpacingInDoublePageMode = withSpacingInDoublePageMode;
    }

    public boolean isShouldUseCustomAnimation() {
        return shouldUseCustomAnimation;
    }

    public void setShouldUseCustomAnimation(boolean shouldUseCustomAnimation) {
        this.shouldUseCustomAnimation = shouldUseCustomAnimation;
    }

    public SlidingView.CustomAnimation getCustomAnimation() {
        return customAnimation;
    }

    public void setCustomAnimation(SlidingView.CustomAnimation customAnimation) {
        this.customAnimation = customAnimation;
    }
}
