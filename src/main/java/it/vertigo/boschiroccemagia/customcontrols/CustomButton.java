/*
 * A button that swaps whatever typeface it starts with for a Hind font loaded from the app's
 * assets. All three constructors run the same rule right after the superclass call: Hind_Bold when
 * the starting typeface is bold, italic or not, and Hind_Regular otherwise, including when there
 * is no typeface at all. Italic alone therefore ends up upright, since no italic asset is chosen.
 */
package it.vertigo.boschiroccemagia.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

@SuppressLint("AppCompatCustomView")
public class CustomButton extends AppCompatButton {
    /**
     * Built from code; the style read below is just the default.
     */
    public CustomButton(Context context) {
        super(context);
        // Read after super so, in the XML constructors, any textStyle set in the layout is already
        // applied and decides bold or regular.
        final Typeface originalTypeface = getTypeface();
        // Each branch loads the font file again through createFromAsset, so every new button reads
        // the asset anew. Example: a bold italic button gets Hind_Bold, an italic-only one gets
        // Hind_Regular.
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
     * Used when inflating from layout XML; attrs carry the textStyle that picks the font.
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Typeface originalTypeface = getTypeface();
        // Same choice as the one-argument constructor; changes to the font rule must be made in
        // all three copies.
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
     * Same as the XML constructor, with a default style attribute passed to the superclass.
     */
    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Typeface originalTypeface = getTypeface();
        // Identical selection tree to the other two constructors: bold picks Hind_Bold, anything
        // else Hind_Regular.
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
