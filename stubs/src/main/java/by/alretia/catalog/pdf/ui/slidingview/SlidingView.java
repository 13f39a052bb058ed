// Stand-in for by.alretia.catalog.pdf.ui.slidingview.SlidingView of the PDF catalog viewer library (outside
// code, not on any registry): a towbar (handle) with a content view under it that opens and closes.
package by.alretia.catalog.pdf.ui.slidingview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import by.alretia.catalog.pdf.ui.pdf.ThumbnailsListener;

public class SlidingView extends LinearLayout {

    public interface CustomAnimation {

        Animation showThumbs();

        Animation hideThumbs();
    }

    private final FrameLayout contentFrame;
    private final CustomAnimation customAnimation;
    private final ThumbnailsListener listener;
    private boolean closing;

    /**
     * @param customAnimation played on open and close, or null for none
     */
    public SlidingView(Context context, View towbar, View content, CustomAnimation customAnimation, ThumbnailsListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.customAnimation = customAnimation;
        this.listener = listener;
        contentFrame = new FrameLayout(context) {
            @Override
            protected void onAnimationEnd() {
                super.onAnimationEnd();
                // The hide animation has played: close for good.
                if (closing) {
                    closeWithoutAnimation();
                }
            }
        };
        contentFrame.addView(content);
        contentFrame.setVisibility(GONE);
        if (towbar != null) {
            towbar.setOnClickListener(v -> {
                if (isOpened()) {
                    close();
                } else {
                    open();
                }
            });
            addView(towbar);
        }
        addView(contentFrame);
    }

    public boolean isOpened() {
        return contentFrame.getVisibility() == VISIBLE && !closing;
    }

    public void open() {
        if (isOpened()) {
            return;
        }
        closing = false;
        contentFrame.clearAnimation();
        contentFrame.setVisibility(VISIBLE);
        if (customAnimation != null) {
            contentFrame.startAnimation(customAnimation.showThumbs());
        }
        if (listener != null) {
            listener.onThumbnailsOpen();
        }
    }

    public void close() {
        if (!isOpened()) {
            return;
        }
        if (customAnimation == null) {
            closeWithoutAnimation();
        } else {
            closing = true;
            contentFrame.startAnimation(customAnimation.hideThumbs());
        }
    }

    public void closeWithoutAnimation() {
        closing = false;
        if (contentFrame.getVisibility() == VISIBLE) {
            contentFrame.setVisibility(GONE);
            contentFrame.clearAnimation();
            if (listener != null) {
                listener.onThumbnailsClosed();
            }
        }
    }
}
