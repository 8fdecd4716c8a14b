// Stand-in for the Google Mobile Ads SDK's ad size (not served here): the standard banner, in dp.
package com.google.android.gms.ads

import android.content.Context
import android.util.TypedValue

class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height.toFloat(), context.resources.displayMetrics).toInt()

    companion object {
        @JvmField val BANNER = AdSize(320, 50)
    }
}
