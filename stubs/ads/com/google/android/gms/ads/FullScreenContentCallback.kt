// Stand-in for the Google Mobile Ads SDK's full-screen ad callback (not served here).
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
