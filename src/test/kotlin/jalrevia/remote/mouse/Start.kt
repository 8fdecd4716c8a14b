/*
 * Runs one scripted walk through the app under Robolectric, with native graphics and a fixed
 * phone-sized screen, and saves the screen as a PNG after each stage. main runs this walk without
 * a test harness and turns its result into the process exit code. When no server answers
 * discovery, the walk ends after saving the device list, and that still counts as a success.
 */
package jalrevia.remote.mouse

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start outside the tests (mvn exec:exec@start): MainActivity under Robolectric, run as
 * a user would, its screens saved as PNG files in target/screens. With the stand-in PC server
 * running, it discovers the PC and connects to it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun save(name: String) {
        // Waiting for idle lets composition and layout settle, so the capture shows the finished
        // screen.
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's size, which the w411dp-h891dp qualifier fixes for
        // every run.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // The quality value of 100 has no effect for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    @Test fun run() {
        rule.waitFor("1 / 6")
        save("1-onboarding")
        rule.onNodeWithText("Skip").performClick()
        rule.waitFor("My Devices")
        rule.onNodeWithContentDescription("Discover devices").performClick()
        // waitFor fails through check, which throws IllegalStateException on timeout. Catching it
        // lets the walk go on to save the empty device list.
        try {
            rule.waitFor("Stand-in PC")
        } catch (e: IllegalStateException) {
            println("No PC server answered the search; start it with: mvn -q test-compile exec:java@server")
        }
        save("2-my-devices")
        // No PC card on the screen means discovery found nothing. Returning here ends the run as a
        // success.
        if (rule.onAllNodesWithText("Stand-in PC").fetchSemanticsNodes().isEmpty()) return
        rule.onNodeWithText("Stand-in PC").performClick()
        rule.waitFor("Drag to move")
        save("3-connected")
    }
}

fun main() {
    val result = JUnitCore.runClasses(Start::class.java)
    // Prints the stack trace of each failure. Any failure gives exit code 1; otherwise the code is
    // 0.
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
