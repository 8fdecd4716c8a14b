package jalrevia.remote.mouse

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.google.android.gms.ads.AdView
import jalrevia.remote.mouse.data.Device
import jalrevia.remote.mouse.data.DeviceStore
import jalrevia.remote.mouse.stub.PcServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** The stand-in PC server on 127.0.0.1, one for the whole run, with a folder and one app of its own. */
object TestPc {
    val folder: File = Files.createTempDirectory("pc-files").toFile()
    private val apps = Files.createTempDirectory("pc-apps").toFile().apply {
        File(this, "editor.desktop").writeText("[Desktop Entry]\nName=Text Editor\nExec=/usr/bin/gedit %U\nX-AppVersion=3.1\n")
    }
    val server = PcServer(folder, apps).apply { start() }

    /** The first line the server prints from now on that holds part; the app's main thread runs meanwhile. */
    fun await(part: String): String {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val line = server.output.poll(20, TimeUnit.MILLISECONDS) ?: continue
            if (part in line) return line
        }
        throw AssertionError("the PC server printed no line with: $part")
    }
}

/** Runs the app's main thread, where network replies arrive, and then step, until done() holds. */
fun runMainUntil(step: () -> Unit = {}, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        ShadowLooper.idleMainLooper()
        step()
    }
}

/** As runMainUntil, with Compose's clock going on a frame at a time. */
fun <A : ComponentActivity> AppRule<A>.until(done: () -> Boolean) = runMainUntil({ mainClock.advanceTimeByFrame() }, done)

/** The banner views of the ads stand-in under view. */
fun adViews(view: View): List<AdView> = when (view) {
    is AdView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { adViews(view.getChildAt(it)) }
    else -> emptyList()
}

typealias AppRule<A> = AndroidComposeTestRule<ActivityScenarioRule<A>, A>

fun <A : ComponentActivity> AppRule<A>.waitFor(text: String) =
    until { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun <A : ComponentActivity> AppRule<A>.toHome() {
    TestPc.server.output.clear()
    waitFor("Skip")
    onNodeWithText("Skip").performClick()
    waitFor("My Devices")
}

/** From the start to the Connected screen of a saved device that knows the server's token. */
fun <A : ComponentActivity> AppRule<A>.connect() {
    DeviceStore.save(activity, listOf(Device("Desk", "127.0.0.1", token = TestPc.server.token)))
    toHome()
    onNodeWithText("Desk").performClick()
    waitFor("Stand-in PC •")
}
