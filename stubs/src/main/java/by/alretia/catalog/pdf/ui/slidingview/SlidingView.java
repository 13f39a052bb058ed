// Stand-in for by.alretia.catalog.pdf.ui.slidingview.SlidingView of the PDF catalog viewer library (outside
// code, not on any registry): a towbar (handle) with a content view under it that opens and closes.
package by.alretia.catalog.pdf.ui.slidingview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import by.alretia.catalog.pdf.ui.pdf.ThumbnailsListener;

public class SlidingView extends LinearLayout {

    public interface CustomAnimation {

        Animation showThumbs();

        Animation hideThumbs();
    }

    private final View content;
    private final CustomAnimation customAnimation;
    private final ThumbnailsListener listener;

    /**
     * @param customAnimation played on open and close, or null for none
     */
    public SlidingView(Context context, View towbar, View content, CustomAnimation customAnimation, ThumbnailsListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.content = content;
        this.customAnimation = customAnimation;
        this.listener = listener;
        content.setVisibility(GONE);
        towbar.setOnClickListener(v -> {
            if (isOpened()) {
                close();
            } else {
                open();
            }
        });
        addView(towbar);
        addView(content);
    }

    public boolean isOpened() {
        return content.getVisibility() == VISIBLE;
    }

    public void open() {
        if (isOpened()) {
            return;
        }
        content.setVisibility(VISIBLE);
        if (customAnimation != null) {
            content.startAnimation(customAnimation.showThumbs());
        }
        listener.onThumbnailsOpen();
    }

    /**
     * Plays the hide animation, whose end (in the app's animation) calls closeWithoutAnimation.
     */
    public void close() {
        if (customAnimation == null) {
            closeWithoutAnimation();
        } else {
            content.startAnimation(customAnimation.hideThumbs());
        }
    }

    public void closeWithoutAnimation() {
        if (isOpened()) {
            content.setVisibility(GONE);
            content.clearAnimation();
            listener.onThumbnailsClosed();
        }
    }
}
