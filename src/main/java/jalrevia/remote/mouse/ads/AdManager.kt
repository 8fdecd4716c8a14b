package jalrevia.remote.mouse.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Holds one interstitial loaded through the ads SDK; it is shown once and then a new one is loaded.
 */
object AdManager {
    private const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private var interstitialAd: InterstitialAd? = null

    fun loadInterstitial(context: Context) {
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) { interstitialAd = ad }
                override fun onAdFailedToLoad(error: LoadAdError) { interstitialAd = null }
            })
    }

    fun isInterstitialReady() = interstitialAd != null

    /** Shows the held interstitial and runs onClosed when it is dismissed (at once when none is held). */
    fun showInterstitial(activity: Activity, onClosed: () -> Unit) {
        val ad = interstitialAd ?: return onClosed()
        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadInterstitial(activity)
                onClosed()
            }
        }
        ad.show(activity)
    }
}
