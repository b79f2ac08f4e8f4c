/*
 * A text view that trades its starting typeface for a Hind font from the assets straight after the
 * superclass is built. The choice made by each constructor is the same: Hind_Bold when the
 * typeface is bold, whether or not it is also italic, and Hind_Regular when it is plain, italic
 * only or null. The rule is copied into all three constructors.
 */
package it.vertigo.boschiroccemagia.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends AppCompatTextView {
    /**
     * Code-created view; the typeface checked below is only the default one.
     */
    public CustomTextView(Context context) {
        super(context);
        // Read after super so that, for inflated views, the XML textStyle has already been set.
        final Typeface originalTypeface = getTypeface();
        // Null or non-bold faces load Hind_Regular, bold faces load Hind_Bold; italic alone has no
        // effect. Each construction loads the asset again.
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
     * Inflation constructor; the layout's textStyle steers the font choice.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Typeface originalTypeface = getTypeface();
        // Same selection as the first constructor; any change to the fonts has to be made in all
        // three places.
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
     * Takes a default style attribute as well, passed to the superclass before the typeface check.
     */
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Typeface originalTypeface = getTypeface();
        // Example: a label marked bold italic gets Hind_Bold, one marked italic gets Hind_Regular.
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
