/*
 * Embeds a banner AdView in Compose through AndroidView, sized to the standard banner.
 */
package jalrevia.remote.mouse.ads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * A standard banner ad, loaded when the view is created; HomeScreen's BannerAdViewContainer shows
 * it above the navigation bar.
 */
@Composable
fun BannerAdView(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Density converts the banner's pixel height to dp, so the slot keeps that height even before
    // an ad has loaded.
    val density = LocalDensity.current
    // The factory runs once per view, so recomposition neither rebuilds the AdView nor requests
    // another ad.
    AndroidView(
        factory = { ctx ->
            AdView(ctx).apply {
                setAdSize(AdSize.BANNER)
                adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                loadAd(AdRequest.Builder().build())
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(with(density) { AdSize.BANNER.getHeightInPixels(context).toDp() })
    )
}
