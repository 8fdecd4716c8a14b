/*
 * Covers the app from launch to the device list: the splash screen, the six-step onboarding and
 * each way out of it, the banner ads, and the side menu with About, outbound links and sharing.
 * Navigation goes through Compose semantics (text and content descriptions). Intents the app
 * launches are read back through Robolectric's shadows rather than followed.
 */
package jalrevia.remote.mouse

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.google.android.gms.ads.AdSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun splashShowsAppNameThenOnboarding() {
        // Stopping the Compose clock holds the splash screen, so its text can be checked before a
        // timer moves the app on.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Remote Mouse").assertExists()
        rule.mainClock.autoAdvance = true
        rule.waitFor("1 / 6")
    }

    @Test fun onboardingWalksSixStepsAndEveryWayOutReachesMyDevices() {
        rule.waitFor("1 / 6")
        // The first step has no Back button.
        rule.onNodeWithText("← Back").assertDoesNotExist()
        // Five presses of Next go from step 1 to step 6.
        repeat(5) { rule.onNodeWithText("Next →").performClick() }
        rule.onNodeWithText("6 / 6").assertExists()
        rule.onNodeWithText("← Back").performClick()
        rule.onNodeWithText("5 / 6").assertExists()
        rule.onNodeWithText("Next →").performClick()
        // Stepping back and forward again must still land on step 6, where the Start button leads
        // out of onboarding.
        rule.onNodeWithText("Start").performClick()
        rule.waitFor("My Devices")
        // Getting Started in the menu opens onboarding again; Skip and ✕ leave it too.
        for (exit in listOf("Skip", "✕")) {
            // On My Devices, the control described as "Back" opens the side menu.
            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText("Getting Started").performClick()
            rule.onNodeWithText(exit).performClick()
            rule.waitFor("My Devices")
        }
    }

    @Test fun bannersLoadThroughTheAdsStandIn() {
        rule.waitFor("1 / 6")
        rule.waitForIdle()
        // Onboarding shows exactly one banner. single() below requires exactly one again on My
        // Devices.
        assertEquals(1, adViews(rule.activity.window.decorView).size)
        rule.toHome()
        val banner = adViews(rule.activity.window.decorView).single()
        // AdSize declares no equals, so this passes only when the app uses the very same BANNER
        // instance.
        assertEquals(AdSize.BANNER, banner.adSize)
        assertTrue(banner.adUnitId.isNotEmpty())
    }

    @Test fun menuOpensAboutLinksShareAndGoesBack() {
        rule.toHome()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("About Us").performClick()
        for (id in listOf(R.string.about_title, R.string.about_feature_6, R.string.about_version)) {
            rule.onNodeWithText(rule.activity.getString(id)).assertExists()
        }
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.about_title)).assertDoesNotExist()

        val app = shadowOf(rule.activity.application)
        val links = mapOf("Rate Us" to "https://play.google.com/store/apps/details?id=jalrevia.remote.mouse",
            "FAQ" to rule.activity.getString(R.string.url_faq),
            "Terms and Conditions" to rule.activity.getString(R.string.url_terms_conditions),
            "Privacy Policy" to rule.activity.getString(R.string.url_privacy_policy),
            "Data Safety" to rule.activity.getString(R.string.url_data_safety))
        for ((label, url) in links) {
            // The menu scrolls, so each entry is scrolled into view before it is clicked.
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(label))
            rule.onNodeWithText(label).performClick()
            // nextStartedActivity removes the intent from Robolectric's queue, so each pass of the
            // loop reads its own link.
            val intent = shadowOf(rule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Share App"))
        rule.onNodeWithText("Share App").performClick()
        // Sharing goes through a system chooser, so only the chooser action is checked, not the
        // content shared.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(rule.activity).nextStartedActivity.action)

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitFor("My Devices")
    }
}
