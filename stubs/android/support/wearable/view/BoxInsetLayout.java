// Stand-in for the Wearable Support Library's BoxInsetLayout: here a plain FrameLayout that the
// config screen's layout inflates.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
