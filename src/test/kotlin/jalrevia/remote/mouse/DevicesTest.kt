/*
 * Exercises the saved-device list on My Devices through the real MainActivity. It covers adding
 * with validation, keeping the list across activity recreation, a corrupt saved list, deleting,
 * discovery, and connecting with a missing, stale or unreachable token or address. Tests seed
 * DeviceStore directly and go past onboarding with toHome. They then drive the Compose UI and
 * check both the screen and what DeviceStore.load returns. Discovery and login go to TestPc's
 * server on 127.0.0.1.
 */
package jalrevia.remote.mouse

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import jalrevia.remote.mouse.comm.WsClient
import jalrevia.remote.mouse.data.Device
import jalrevia.remote.mouse.data.DeviceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the list back from storage on each call, so assertions see what was written, not what
     * the screen shows.
     */
    private fun store() = DeviceStore.load(rule.activity)

    /**
     * Opens the add dialog, types only the non-empty fields and confirms. With both fields empty,
     * this submits a blank form.
     */
    private fun add(name: String, ip: String) {
        rule.onNodeWithText("+ Add").performClick()
        if (name.isNotEmpty()) rule.onNodeWithText("Device name (optional)").performTextInput(name)
        if (ip.isNotEmpty()) rule.onNodeWithText("IP Address").performTextInput(ip)
        rule.onNodeWithText("Add").performClick()
    }

    @Test fun addedDevicesAreSavedAndListedAfterARestart() {
        rule.toHome()
        rule.onNodeWithText("No devices yet").assertExists()
        add("", "")
        assertEquals("Please enter IP address", ShadowToast.getTextOfLatestToast())
        // After the validation toast the dialog stays open, so the next lines type into the same
        // dialog instead of opening a new one.
        rule.onNodeWithText("Add Device").assertExists()
        rule.onNodeWithText("IP Address").performTextInput("10.0.0.9")
        rule.onNodeWithText("Add").performClick()
        add("Desk", "127.0.0.1")
        // The first device was added with no name and is stored as "Device". The order of the list
        // follows the order of adding.
        assertEquals(listOf(Device("Device", "10.0.0.9"), Device("Desk", "127.0.0.1")), store())

        // Recreating the activity drops its in-memory state, so the list that appears next must
        // have been loaded from storage.
        rule.activityRule.scenario.recreate()
        rule.waitFor("Desk")
        rule.onNodeWithText("Device").assertExists()
    }

    @Test fun unreadableSavedListShowsNoDevices() {
        // Writes invalid JSON under the preference file and key the store reads. The list must
        // then load as empty instead of failing.
        rule.activity.getSharedPreferences("remote_mouse_devices", 0).edit().putString("DEVICES", "{not json").commit()
        rule.toHome()
        rule.onNodeWithText("No devices yet").assertExists()
    }

    @Test fun deleteRemovesTheDeviceFromListAndStore() {
        DeviceStore.save(rule.activity, listOf(Device("Desk", "127.0.0.1"), Device("Laptop", "127.0.0.3")))
        rule.toHome()
        rule.onNodeWithContentDescription("Delete Desk").performClick()
        rule.onNodeWithText("Desk").assertDoesNotExist()
        assertEquals(listOf("Laptop"), store().map { it.name })
    }

    /**
     * The saved device is at the server's own address, so discovery updates it: it keeps the
     * user's name "Desk" but takes on the server's token.
     */
    @Test fun discoveryAddsThenRefreshesTheServersDevice() {
        DeviceStore.save(rule.activity, listOf(Device("Desk", "127.0.0.1")))
        rule.toHome()
        rule.onNodeWithContentDescription("Discover devices").performClick()
        rule.until { ShadowToast.getTextOfLatestToast() == "Found: Stand-in PC" }
        val saved = store().single()
        assertEquals("Desk", saved.name)
        assertEquals(TestPc.server.token, saved.token)
        rule.waitFor("Stand-in PC •")
    }

    /**
     * The device is saved without a token, so the first login is refused. The app then rediscovers
     * the server, logs in again, and stores the token and PC name it learned.
     */
    @Test fun connectWithoutTokenRediscoversItThenDisconnects() {
        DeviceStore.save(rule.activity, listOf(Device("Desk", "127.0.0.1")))
        rule.toHome()
        rule.onNodeWithText("Desk").performClick()
        TestPc.await("Auth login refused")
        TestPc.await("Auth login ok")
        // The subtitle reads "PC name • platform". The platform is the server's os.name, which
        // here is the same JVM's property.
        rule.waitFor("Stand-in PC • ${System.getProperty("os.name")}")
        assertEquals(TestPc.server.token, store().single().token)
        assertEquals("Stand-in PC", store().single().pcName)

        rule.onNodeWithContentDescription("Disconnect").performClick()
        rule.waitFor("My Devices")
        assertFalse(WsClient.isConnected())
    }

    @Test fun refusedTokenWithNoDiscoveryReplyEndsConnecting() {
        DeviceStore.save(rule.activity, listOf(Device("Desk", "127.0.0.1", token = "stale")))
        rule.toHome()
        // The old value is kept so the finally block can restore it, which lets later tests probe
        // the real server again.
        val probe = System.getProperty("remote.mouse.broadcast")
        // No server listens there, so the rediscovery gets no reply.
        System.setProperty("remote.mouse.broadcast", "127.0.0.2")
        try {
            rule.onNodeWithText("Desk").performClick()
            rule.until { ShadowToast.getTextOfLatestToast() == "Could not refresh token. Use discover." }
        } finally { System.setProperty("remote.mouse.broadcast", probe) }
        // After the failure the app must leave the "Connecting" state and show the list again.
        rule.onNodeWithText("Connecting", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Desk").assertExists()
    }

    @Test fun connectWithNoServerSaysConnectionFailed() {
        DeviceStore.save(rule.activity, listOf(Device("Nowhere", "127.0.0.2")))
        rule.toHome()
        rule.onNodeWithText("Nowhere").performClick()
        rule.until { ShadowToast.getTextOfLatestToast()?.startsWith("Connection failed: ") == true }
        rule.onNodeWithText("Connecting", substring = true).assertDoesNotExist()
    }
}
