package by.alretia.android.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal layout of two panes: the first child is the left pane (left_pane), the second the
 * right pane (right_pane). The right pane always shows; the left one is shown or gone.
 */
public class TwoPaneLayout extends LinearLayout {

    public TwoPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLeftPaneExpanded() {
        getChildAt(0).setVisibility(View.VISIBLE);
    }

    public void showRightPane() {
        getChildAt(0).setVisibility(View.GONE);
    }

    public boolean isLeftPaneVisible() {
        return getChildAt(0).getVisibility() == View.VISIBLE;
    }

}
