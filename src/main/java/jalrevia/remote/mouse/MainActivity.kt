/*
 * Starts loading an interstitial ad, then hosts the app's Compose navigation graph, which always
 * opens on a splash screen. The splash waits 1.5 seconds and replaces itself with onboarding.
 * Finishing onboarding leads to Home, and from Home the menu and the connected screen are pushed.
 * The connected route carries the PC name, platform and OS version as arguments, and disconnecting
 * returns to the Home entry already on the stack.
 */
package jalrevia.remote.mouse

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import jalrevia.remote.mouse.ads.AdManager
import jalrevia.remote.mouse.navigation.Routes
import jalrevia.remote.mouse.ui.screens.ConnectedScreen
import jalrevia.remote.mouse.ui.screens.HomeScreen
import jalrevia.remote.mouse.ui.screens.MenuScreen
import jalrevia.remote.mouse.ui.screens.OnboardingScreen
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, so a recreated activity asks for another interstitial.
        AdManager.loadInterstitial(this)
        setContent {
            MaterialTheme {
                val nav = rememberNavController()
                // One remembered NavController drives every destination below.
                NavHost(navController = nav, startDestination = Routes.SPLASH) {
                    composable(Routes.SPLASH) {
                        // Popping the splash inclusively removes it from the stack, so Back from
                        // onboarding cannot return to it.
                        SplashScreen { nav.navigate(Routes.ONBOARDING) { popUpTo(Routes.SPLASH) { inclusive = true } } }
                    }
                    composable(Routes.ONBOARDING) {
                        // Onboarding is reached both after the splash and from the menu, and both
                        // paths end here on Home.
                        OnboardingScreen(onComplete = { nav.navigate(Routes.HOME) { popUpTo(0) { inclusive = true } } })
                    }
                    composable(Routes.HOME) {
                        HomeScreen(
                            onConnected = { pcName, platform, osVersion ->
                                nav.navigate(Routes.connected(pcName, platform, osVersion))
                            },
                            onBack = { nav.navigate(Routes.MENU) }
                        )
                    }
                    composable(Routes.MENU) {
                        // Back pops the menu, which reveals Home, the only screen that navigates
                        // here.
                        MenuScreen(onBack = { nav.popBackStack() }, onOnboarding = { nav.navigate(Routes.ONBOARDING) })
                    }
                    composable(Routes.CONNECTED) { entry ->
                        val args = entry.arguments
                        // Absent arguments become empty strings. Disconnect pops everything above
                        // Home but keeps Home itself, since inclusive is false.
                        ConnectedScreen(
                            pcName = args?.getString("pcName") ?: "",
                            platform = args?.getString("platform") ?: "",
                            osVersion = args?.getString("osVersion") ?: "",
                            onDisconnect = { nav.popBackStack(Routes.HOME, inclusive = false) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SplashScreen(onDone: () -> Unit) {
    // Keyed on Unit, the effect starts once per entry into composition, so recompositions do not
    // restart the 1500 ms wait. Leaving early cancels it, and onDone never runs.
    LaunchedEffect(Unit) {
        delay(1500)
        onDone()
    }
    Surface(color = MaterialTheme.colorScheme.primary) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}
