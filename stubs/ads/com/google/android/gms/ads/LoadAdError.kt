// Stand-in for the Google Mobile Ads SDK's load error (not served here).
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
