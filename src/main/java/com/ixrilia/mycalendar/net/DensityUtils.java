/*
 * Converts density-independent pixels to screen pixels, rounding to the nearest pixel; for
 * example, 10 dp at a density of 1.5 gives 15.5, which is truncated to 15.
 */
package com.ixrilia.mycalendar.net;

import android.content.Context;

public class DensityUtils {

    /** dp 转像素，四舍五入 */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
