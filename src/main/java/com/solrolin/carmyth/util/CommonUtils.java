/*
 * Converts dp to whole pixels, rounding: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28.
 */
package com.solrolin.carmyth.util;

import android.content.Context;

public class CommonUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
