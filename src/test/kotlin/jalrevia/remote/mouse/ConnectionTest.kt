package jalrevia.remote.mouse

import android.os.Looper
import jalrevia.remote.mouse.comm.WsClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    /**
     * WsClient is a single shared object and JUnit makes a new instance of this class for each
     * test, so clearing here leaves only the current test's listeners registered.
     */
    private val events = WsClient.eventHandler.apply { clearListeners() }

    @Test fun qrTextLogsInAndMalformedTextFails() {
        var pc = ""
        var failure = ""
        events.addOnAuthenticatedListener { name, _, _ -> pc = name }
        events.addOnConnectionFailedListener { failure = it }
        WsClient.connectFromQR(TestPc.server.qrText)
        runMainUntil { pc.isNotEmpty() }
        assertEquals("Stand-in PC", pc)

        // The space in the host makes the text unusable as a URI. The test expects that to reach
        // the failure listener as "Invalid QR".
        WsClient.connectFromQR("ws://bad host:1313?token=x")
        runMainUntil { failure.isNotEmpty() }
        assertEquals("Invalid QR", failure)
    }

    @Test fun wrongTokenIsRefused() {
        var error = ""
        events.addOnAuthFailedListener { error = it }
        // 1313 is the server's default WebSocket port. Its token is the first 8 hex characters of
        // a UUID, so "wrong" can never match it.
        WsClient.connect("127.0.0.1", 1313, "wrong")
        runMainUntil { error.isNotEmpty() }
        assertEquals("Invalid token", error)
    }

    @Test fun screenFramesReachListenersOnTheMainThread() {
        var frame: ByteArray? = null
        var size: Map<*, *>? = null
        var onMain = true
        // onMain starts true and is only ever ANDed, so a single callback off the main thread
        // leaves it false for good.
        events.addOnScreenFrameListener { frame = it; onMain = onMain && Looper.myLooper() == Looper.getMainLooper() }
        events.addOnScreenDataListener { size = it; onMain = onMain && Looper.myLooper() == Looper.getMainLooper() }
        var loggedIn = false
        events.addOnAuthenticatedListener { _, _, _ -> loggedIn = true }
        WsClient.connectFromQR(TestPc.server.qrText)
        runMainUntil { loggedIn }

        val image = byteArrayOf(1, 2, 3, 4, 5)
        TestPc.server.sendScreenFrame(image, 320, 200)
        runMainUntil { frame != null && size != null }
        assertArrayEquals(image, frame)
        // The width comes back as a Double (320.0), not the Int that was sent, so the comparison
        // must use 320.0.
        assertEquals(320.0, size!!["width"])
        assertTrue(onMain)
    }
}
