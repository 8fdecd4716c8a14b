/*
 * Holds the app's navigation route strings; connected() fills the three placeholders of the
 * CONNECTED pattern.
 */
package jalrevia.remote.mouse.navigation

object Routes {
    const val CONNECTED = "connected/{pcName}/{platform}/{osVersion}"
    const val SPLASH = "splash"
    const val ONBOARDING = "onboarding"
    const val HOME = "home"
    const val MENU = "menu"

    fun connected(pcName: String, platform: String, osVersion: String) =
        "connected/${pcName}/${platform}/${osVersion}"
}
