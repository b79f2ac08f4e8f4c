/*
 * A tab bar that restyles its tab labels whenever layout changes their position or size. After the
 * normal layout pass it walks each tab's child views and gives every AppCompatTextView the Hind
 * SemiBold font, mixed-case text, a 16dp size and full width. The font is loaded from the assets
 * once and kept in a field for later passes.
 */
package it.vertigo.boschiroccemagia.customcontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    /**
     * Filled lazily on the first styled label and then reused, so the asset is read once per tab
     * bar.
     */
    private Typeface fontFace = null;
    public CustomTabLayout(Context context) {
        super(context);
    }
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reads the tab bar's first child as the container holding one view group per tab.
        ViewGroup mainLayout = (ViewGroup) getChildAt(0);
        int tabCount = mainLayout.getChildCount();
        // Restyling runs only when the layout bounds changed, not on every layout pass.
        if(changed) {
            for (int i = 0; i< tabCount; i++) {
                ViewGroup innerLayout = (ViewGroup) mainLayout.getChildAt(i);
                int numChild = innerLayout.getChildCount();
                for(int ii = 0; ii < numChild; ii++) {
                    View currentView = innerLayout.getChildAt(ii);
                    if (currentView instanceof AppCompatTextView) {
                        if (fontFace == null) {
                            // First label met triggers the single load of the SemiBold asset.
                            fontFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Hind_SemiBold.ttf");
                        }
                        ((AppCompatTextView) currentView).setTypeface(fontFace, Typeface.NORMAL);
                        ((AppCompatTextView) currentView).setAllCaps(false);
                        ((AppCompatTextView) currentView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        // Widens the label's layout params to fill its tab; the value is set after
                        // this layout pass, so it is used when a later layout runs.
                        currentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            }
        }
    }
}
