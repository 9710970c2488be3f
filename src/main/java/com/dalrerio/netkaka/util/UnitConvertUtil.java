/*
 * Converts between density-independent pixels and physical pixels using the display density read
 * once at construction.
 */
package com.dalrerio.netkaka.util;

import android.content.Context;

public class UnitConvertUtil {
    // Get density
    private final float scale; // 像素密度

    public UnitConvertUtil(Context ctx) {
        scale = ctx.getResources().getDisplayMetrics().density;
    }

    public final int dip2px(float dipValue) {
        // Adding 0.5 before truncation rounds positive values to nearest; e.g. density 1.5 and 3
        // dp give 4.5 + 0.5, so 5 px.
        return (int) (this.scale * dipValue + 0.5f);
    }

    public final int px2dip(float pxValue) {
        return (int) (pxValue / this.scale + 0.5f);
    }
}
