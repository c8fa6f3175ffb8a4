package app.resources;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * An application class similar to TypefaceSpan
 *
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * The cache is static and keyed by asset path, so each font file is read from assets only once
     * while it stays among the 12 most recently used entries.
     */
    private static androidx.collection.LruCache<String,Typeface> typefaceCache = new androidx.collection.LruCache<String, Typeface>(12);
    private Typeface typeface;

    /**
     * CustomTypefaceSpan
     *
     * Class allowing specifying a custom font with a Context and an assets path to the font file
     *
     * @param context application context
     * @param typefacePath asset path to the typeface
     */
    public CustomTypefaceSpan(Context context, String typefacePath) {
        super();
        typeface = typefaceCache.get(typefacePath);
        if (typeface == null) {
            // The font is loaded through the application context rather than the caller's context.
            // createFromAsset throws if the path names no readable font, and then nothing is
            // cached.
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), typefacePath);
            typefaceCache.put(typefacePath, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measuring and drawing must set the same typeface. Otherwise text is laid out with one
        // font's widths and drawn with another.
        p.setTypeface(typeface);

        // Subpixel positioning is ORed into the flags the paint already has rather than replacing
        // them.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
