/*
 * Adds text styling spans to a SpannableString by keyword. Each method looks up each keyword in
 * the text and styles only its first occurrence. It changes the passed object in place and returns
 * that same instance, so calls can be chained to stack bold, size, colour, background and
 * underline on one string. Each single-keyword overload wraps its keyword in a one-element array
 * and delegates.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

public class UBSpannableStringUtil {

    /**
     * The text is read once on entry, and indexOf finds only the first match. For "a b a" with
     * keyword "a", only characters 0 to 1 become bold, and a keyword not found is skipped.
     */
    public static SpannableString changeSpannableBold(Context context, SpannableString src, String[] keywords) {

        String wholeText = src.toString();

        for (String keyword : keywords) {
            if (wholeText.contains(keyword)) {

                int start = wholeText.indexOf(keyword);
                int end = start + keyword.length();

                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later right at either edge of the
                // keyword does not take on the style.
                src.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return src;
    }

    public static SpannableString changeSpannableBold(Context context, SpannableString src, String keyword) {
        return changeSpannableBold(context, src, new String[]{keyword});
    }





    /**
     * Scales only the first occurrence of each keyword; a scale of 1.5 draws it 50% larger than
     * the text around it.
     */
    public static SpannableString changeSpannableRelativeSize(Context context, SpannableString src, float scale, String[] keywords) {

        String wholeText = src.toString();

        for (String keyword : keywords) {
            if (wholeText.contains(keyword)) {

                int start = wholeText.indexOf(keyword);
                int end = start + keyword.length();

                src.setSpan(new RelativeSizeSpan(scale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return src;
    }

    public static SpannableString changeSpannableRelativeSize(Context context, SpannableString src, float scale, String keyword) {
        return changeSpannableRelativeSize(context, src, scale, new String[]{keyword});
    }


    /**
     * colorResId must be a colour resource id, not an ARGB value, because it is resolved through
     * UbigUtil.getColor once per keyword found.
     */
    public static SpannableString changeSpannableColor(Context context, SpannableString src, int colorResId, String[] keywords) {

        String wholeText = src.toString();

        for (String keyword : keywords) {
            if (wholeText.contains(keyword)) {

                int start = wholeText.indexOf(keyword);
                int end = start + keyword.length();

                src.setSpan(new ForegroundColorSpan(UbigUtil.getColor(context, colorResId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return src;
    }

    public static SpannableString changeSpannableColor(Context context, SpannableString src, int colorResId, String keyword) {
        return changeSpannableColor(context, src, colorResId, new String[]{keyword});
    }


    /**
     * Uses the same first-match rule and resource-id resolution as changeSpannableColor, but
     * paints behind the text.
     */
    public static SpannableString changeSpannableBackgroundColor(Context context, SpannableString src, int colorResId, String[] keywords) {

        String wholeText = src.toString();

        for (String keyword : keywords) {
            if (wholeText.contains(keyword)) {

                int start = wholeText.indexOf(keyword);
                int end = start + keyword.length();

                src.setSpan(new BackgroundColorSpan(UbigUtil.getColor(context, colorResId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return src;
    }

    public static SpannableString changeSpannableBackgroundColor(Context context, SpannableString src, int colorResId, String keyword) {
        return changeSpannableBackgroundColor(context, src, colorResId, new String[]{keyword});
    }


    /**
     * Underlines the first occurrence of each keyword found, like the other span helpers.
     */
    public static SpannableString addSpannableUnderline(Context context, SpannableString src, String[] keywords) {

        String wholeText = src.toString();

        for (String keyword : keywords) {
            if (wholeText.contains(keyword)) {

                int start = wholeText.indexOf(keyword);
                int end = start + keyword.length();

                src.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        return src;
    }

    public static SpannableString addSpannableUnderline(Context context, SpannableString src, String keyword) {
        return addSpannableUnderline(context, src, new String[]{keyword});
    }
}
