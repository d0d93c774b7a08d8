// Stand-in for androidx.appcompat.widget.Toolbar (AndroidX AppCompat library), which no reachable
// registry serves. A horizontal bar: a navigation button (shown once it has an icon), then the
// title, then the views the layout puts inside it.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Extends LinearLayout in this stub, unlike AndroidX, whose Toolbar extends ViewGroup and lays out
 * its children itself.
 */
public class Toolbar extends LinearLayout {
    private ImageButton mNavButtonView;
    private TextView mTitleTextView;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedValue size = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, size, true)) {
            setMinimumHeight(TypedValue.complexToDimensionPixelSize(size.data, getResources().getDisplayMetrics()));
        }
    }

    private void ensureNavButtonView() {
        if (mNavButtonView == null) {
            mNavButtonView = new ImageButton(getContext(), null, 0, android.R.style.Widget_Material_Toolbar_Button_Navigation);
            mNavButtonView.setContentDescription("Navigate up");
        }
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        ensureNavButtonView();
        mNavButtonView.setOnClickListener(listener);
    }

    public void setNavigationIcon(Drawable icon) {
        if (icon != null) {
            ensureNavButtonView();
            if (mNavButtonView.getParent() != this) {
                addView(mNavButtonView, 0);
            }
            mNavButtonView.setImageDrawable(icon);
        } else if (mNavButtonView != null && mNavButtonView.getParent() == this) {
            removeView(mNavButtonView);
        }
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView == null) {
                mTitleTextView = new TextView(getContext());
                mTitleTextView.setSingleLine();
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                mTitleTextView.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title);
            }
            if (mTitleTextView.getParent() != this) {
                addView(mTitleTextView, mNavButtonView != null && mNavButtonView.getParent() == this ? 1 : 0);
            }
            mTitleTextView.setText(title);
        } else if (mTitleTextView != null && mTitleTextView.getParent() == this) {
            removeView(mTitleTextView);
        }
    }

    /**
     * Gives null here once the title has been set empty or null, unlike AndroidX, whose getTitle
     * returns the last title passed to setTitle.
     */
    public CharSequence getTitle() {
        return mTitleTextView != null && mTitleTextView.getParent() == this ? mTitleTextView.getText() : null;
    }
}
