/*
 * A text input field that replaces its initial typeface with a Hind font from the app's assets.
 * Each constructor calls the superclass, reads the typeface that results and applies one rule:
 * Hind_Bold for any bold typeface, with or without italic, and Hind_Regular for every other case,
 * a missing typeface included. Italic styling is not carried over to the new font.
 */
package it.vertigo.boschiroccemagia.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends AppCompatEditText {

    /**
     * Constructor for fields made in code, where only the default typeface is present.
     */
    public CustomEditText(Context context) {
        super(context);
        // Read only after super so XML-defined styles have already been applied in the inflation
        // constructors.
        final Typeface originalTypeface = getTypeface();
        // Nested choice: null goes to Hind_Regular; bold italic and bold go to Hind_Bold; italic
        // and plain go to Hind_Regular. createFromAsset loads the file anew on each construction.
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
     * Inflation constructor; the layout's textStyle attribute settles which Hind file is loaded.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Typeface originalTypeface = getTypeface();
        // Same branches as the code constructor; the rule is repeated in all three constructors
        // and must be edited in each.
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
     * Variant with a default style attribute, handed on to the superclass before the font swap.
     */
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Typeface originalTypeface = getTypeface();
        // Example: a field styled bold in XML ends with Hind_Bold; one styled italic ends with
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


}
