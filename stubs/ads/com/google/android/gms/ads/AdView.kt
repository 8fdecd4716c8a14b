// Stand-in for the Google Mobile Ads SDK's banner view, which is not served here: a plain, empty
// View with the members the app calls. It loads no ad, like an ad network with no fill.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
        private set
    var adUnitId: String = ""

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    /** No ad network is reached, so the view stays empty. */
    fun loadAd(request: AdRequest) {}
}
