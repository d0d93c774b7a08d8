// Stand-in for androidx.cardview.widget.CardView (AndroidX CardView library), which no reachable
// registry serves. A FrameLayout on a rounded, raised card background whose colour can be set.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBackground.setCornerRadius(2 * density);
        mBackground.setColor(Color.WHITE);
        setBackground(mBackground);
        setElevation(2 * density);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }
}
