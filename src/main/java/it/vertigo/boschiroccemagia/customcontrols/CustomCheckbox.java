/*
 * A checkbox whose label text is switched to a Hind font from the assets folder as soon as the
 * superclass is built. Every constructor inspects the starting typeface: a bold one, italic or
 * not, becomes Hind_Bold; a plain, italic-only or missing one becomes Hind_Regular. The three
 * constructors hold the same copy of this rule.
 */
package it.vertigo.boschiroccemagia.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

@SuppressLint("AppCompatCustomView")
public class CustomCheckbox extends AppCompatCheckBox {
    /**
     * Code-created checkbox; only the default typeface reaches the check below.
     */
    public CustomCheckbox(Context context) {
        super(context);
        // Taken after super so styles from XML attributes are already in place in the other
        // constructors.
        final Typeface originalTypeface = getTypeface();
        // A null typeface goes straight to Hind_Regular. Otherwise bold wins over italic: bold
        // plus italic and bold alone both load Hind_Bold, italic alone loads Hind_Regular. The
        // asset is read again on each call.
        setTypeface(
                (originalTypeface!=null) ?
                        (originalTypeface.isBold() && originalTypeface.isItalic()) ?
                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Bold.ttf")
                        :
                        (originalTypeface.isBold() ?
                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Bold.ttf")
                                :
                                originalTypeface.isItalic() ?
                                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf")
                                        :
                                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf"))
                        :
                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf"));
    }
    /**
     * Layout-inflation constructor; the XML textStyle decides between the two fonts.
     */
    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Typeface originalTypeface = getTypeface();
        // Same tree as the first constructor; keep all three in step when editing it.
        setTypeface(
                (originalTypeface!=null) ?
                        (originalTypeface.isBold() && originalTypeface.isItalic()) ?
                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Bold.ttf")
                                :
                                (originalTypeface.isBold() ?
                                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Bold.ttf")
                                        :
                                        originalTypeface.isItalic() ?
                                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf")
                                                :
                                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf"))
                        :
                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf"));
    }
    /**
     * Adds a default style attribute; the typeface rule that follows is unchanged.
     */
    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Typeface originalTypeface = getTypeface();
        // Bold starting faces map to Hind_Bold, every other case to Hind_Regular.
        setTypeface(
                (originalTypeface!=null) ?
                        (originalTypeface.isBold() && originalTypeface.isItalic()) ?
                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Bold.ttf")
                                :
                                (originalTypeface.isBold() ?
                                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Bold.ttf")
                                        :
                                        originalTypeface.isItalic() ?
                                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf")
                                                :
                                                Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf"))
                        :
                        Typeface.createFromAsset(context.getAssets(), "fonts/Hind_Regular.ttf"));
    }
}
