/*
 * Checks each tab of the Connected screen end to end. An action in the app must reach TestPc's
 * server, and the test waits for the line the server prints for it. open logs in with a saved
 * device that holds the server's token, then picks the tab by its content description. The file
 * tests also create real files in the server's folder and in the app's external files folder, and
 * compare bytes on both sides.
 */
package jalrevia.remote.mouse

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeDown
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// A phone's height, so that each tab fits on the screen.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each test starts from a new activity, so every tab test logs in again before switching tabs.
     */
    private fun open(tab: String) {
        rule.connect()
        rule.onNodeWithContentDescription(tab).performClick()
    }

    /**
     * A substring match lets a short label find a node whose text holds more, such as the touchpad
     * hint.
     */
    private fun click(text: String) = rule.onNodeWithText(text, substring = true).performClick()

    @Test fun touchpadMovesClicksAndScrolls() {
        open("Touchpad")
        // Swiping from the centre by (120, 60) px sends a series of relative moves. The server
        // adds them up into its own pointer position.
        rule.onNodeWithText("Drag to move", substring = true).performTouchInput { swipe(center, center + Offset(120f, 60f)) }
        TestPc.await("Mouse move")
        // Clicking the hint text taps the touch surface, which sends a left click.
        click("Drag to move")
        TestPc.await("Mouse left_click")
        click("Right")
        TestPc.await("Mouse right_click")
        // The swipe goes down the scroll strip. The server prints the scroll's axis and length.
        rule.onNodeWithText("Scroll").performTouchInput { swipeDown() }
        TestPc.await("Scroll Vertical")
    }

    @Test fun keyboardSendsTextDeletionsNewlinesKeysAndCombos() {
        open("Keyboard")
        // The field's text is typed and sent to the PC as it changes.
        rule.onNodeWithText("Type here").performTextInput("hi")
        TestPc.await("Keyboard typing hi")
        rule.onNodeWithText("Type here").performTextInput("\n")
        TestPc.await("Keyboard newline")
        // The expected lines imply a comparison with the previous text. "hi\n" and "hey" share
        // only "h", so two deletions are sent and then "ey" is typed.
        rule.onNodeWithText("Type here").performTextReplacement("hey")
        TestPc.await("Keyboard deleted")
        TestPc.await("Keyboard deleted")
        TestPc.await("Keyboard typing ey")
        click("Esc")
        TestPc.await("Keyboard key_press escape")
        // Ctrl+C lies below the visible area, so it is scrolled into view first. The server prints
        // the keys of a combination joined with "+".
        rule.onNodeWithText("Ctrl+C").performScrollTo().performClick()
        TestPc.await("Keyboard key_combo ctrl+c")
    }

    @Test fun pcPowerActionSendsItsMessageTimeoutAndForceFlag() {
        open("PC")
        click("Shut down")
        // await returns the whole line, so the message, the 60-second timeout and force=false are
        // all checked together.
        assertEquals("Pc shutdown message=Remote Mouse timeout=60 force=false", TestPc.await("Pc "))
    }

    @Test fun appsTabListsThePcsAppsAndLaunchesOne() {
        open("Apps")
        // "Text Editor" and version "3.1" come from the editor.desktop entry that TestPc writes to
        // the server's apps folder.
        rule.waitFor("Text Editor")
        rule.onNodeWithText("3.1").assertExists()
        click("Text Editor")
        // The short command is the Exec value cut before its first space and after its last slash:
        // "/usr/bin/gedit %U" gives "gedit".
        TestPc.await("Apps launch Text Editor (gedit)")
    }

    @Test fun mediaButtonsSendTheirActions() {
        open("Media")
        rule.waitForIdle()
        // The Media tab shows exactly one banner.
        assertEquals(1, adViews(rule.activity.window.decorView).size)
        // Each pair is a button label and the Media event the server must print for it.
        for ((button, action) in listOf("|◀" to "prev_track", "⏯" to "play_pause", "▶|" to "next_track",
                "Stop" to "stop", "🔉" to "volume_down", "🔇" to "mute", "🔊" to "volume_up")) {
            click(button)
            TestPc.await("Media $action")
        }
    }

    @Test fun pcFilesAreListedDownloadedAndErrorsShown() {
        // 5000 random bytes make a silent corruption in transfer show up in the byte comparison.
        val bytes = Random.nextBytes(5000)
        File(TestPc.folder, "report.txt").writeBytes(bytes)
        File(TestPc.folder, "gone.txt").writeText("x")
        open("Files")
        rule.waitFor("report.txt")
        rule.onNodeWithText(TestPc.folder.absolutePath, substring = true).assertExists()

        // The server lists files sorted by name, so gone.txt is at index 0 and report.txt at index
        // 1.
        rule.onAllNodesWithContentDescription("Baixar no celular")[1].performClick()
        rule.until { ShadowToast.getTextOfLatestToast() == "Saved report.txt" }
        val phoneFolder = File(rule.activity.getExternalFilesDir(null), "RemoteMouse")
        assertArrayEquals(bytes, File(phoneFolder, "report.txt").readBytes())

        // The file is removed after the list was shown, so downloading the stale entry gets the
        // server's not-found error.
        File(TestPc.folder, "gone.txt").delete()
        rule.onAllNodesWithContentDescription("Baixar no celular")[0].performClick()
        rule.waitFor("File not found: gone.txt")
        // TestPc.folder is shared by the whole run, so files are removed to keep other tests'
        // listings unchanged.
        File(TestPc.folder, "report.txt").delete()
    }

    @Test fun phoneFilesArePickedUploadedInChunksOpenedAndDeleted() {
        val phoneFolder = File(rule.activity.getExternalFilesDir(null), "RemoteMouse").apply { mkdirs() }
        // 200,000 bytes is meant to need several upload chunks. The server joins the chunks in
        // index order, so the byte comparison also checks their order.
        val bytes = Random.nextBytes(200_000)
        File(phoneFolder, "photo.bin").writeBytes(bytes)
        open("Files")
        click("Phone Files")
        rule.waitFor("photo.bin")

        rule.onNodeWithContentDescription("Upload to PC").performClick()
        TestPc.await("Files upload_complete photo.bin 200000 bytes")
        assertArrayEquals(bytes, File(TestPc.folder, "photo.bin").readBytes())
        rule.waitFor("photo.bin: done 200000 bytes saved")
        // Removed from the shared folder so later listings stay as they were.
        File(TestPc.folder, "photo.bin").delete()

        // Delete acts on the phone copy: the file leaves the list and the folder.
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("photo.bin").assertDoesNotExist()
        assertFalse(File(phoneFolder, "photo.bin").exists())

        val picked = File(rule.activity.cacheDir, "notes.txt").apply { writeText("picked") }
        rule.onNodeWithContentDescription("Pick file").performClick()
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Simulates the file picker by returning a file URI. The app must copy the file into its
        // RemoteMouse folder.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        rule.waitFor("notes.txt")
        assertEquals("picked", File(phoneFolder, "notes.txt").readText())

        File(phoneFolder, "later.txt").writeText("later")
        // A file written outside the app appears only after Refresh rescans the folder.
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.waitFor("later.txt")

        rule.onNodeWithContentDescription("Open Folder").performClick()
        // Open Folder must launch an intent whose data is the phone folder's file URI.
        assertEquals(Uri.fromFile(phoneFolder), shadowOf(rule.activity).nextStartedActivity.data)
    }

    @Test fun clipboardGoesToThePcAndBack() {
        open("Clipboard")
        // Leaving the Clipboard tab and coming back checks that its listener is not registered a
        // second time.
        rule.onNodeWithContentDescription("Touchpad").performClick()
        rule.onNodeWithContentDescription("Clipboard").performClick()
        rule.onNodeWithText("Text to copy to PC").performTextInput("hello pc")
        click("Send to PC")
        TestPc.await("Clipboard from phone: hello pc")
        // The toast count is taken before the request, so exactly one new toast can be counted
        // afterwards.
        val toasts = ShadowToast.shownToastCount()
        click("Get from PC")
        rule.until { rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text == "hello pc" }
        rule.onNodeWithText("(empty)").assertDoesNotExist()
        // A return to the tab left one listener, so the text is copied and told once.
        ShadowLooper.idleMainLooper()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }
}
