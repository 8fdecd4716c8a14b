/*
 * Collects callbacks for connection, authentication, file, clipboard and screen events and hands
 * each event to every listener registered for it. Callers use the on* methods, and each one posts
 * a runnable to the main looper. That runnable walks the matching list, so listeners always run on
 * the main thread, in the order they were added. The thirteen lists are the only shared state, and
 * each is read when the posted runnable runs, not when the on* method is called. Six event kinds
 * can be removed one listener at a time; the rest go away only through clearListeners.
 */
package jalrevia.remote.mouse.comm

import android.os.Handler
import android.os.Looper

class WsEventHandler {

    /**
     * Bound to the main looper, so each post runs on the main thread whichever thread calls an on*
     * method. Posts made from one thread run in the order they were made.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * These lists are read and changed without locking. Register, remove and clear only from the
     * main thread, and never from inside a listener during dispatch.
     */
    private val authListeners         = mutableListOf<(String, String, String) -> Unit>()
    private val authFailListeners     = mutableListOf<(String) -> Unit>()
    private val connectingListeners   = mutableListOf<() -> Unit>()
    private val failedListeners       = mutableListOf<(String) -> Unit>()
    private val lostListeners         = mutableListOf<() -> Unit>()
    private val appListListeners      = mutableListOf<(Any?) -> Unit>()
    private val filesListListeners    = mutableListOf<(Any?) -> Unit>()
    private val uploadStatusListeners = mutableListOf<(Any?) -> Unit>()
    private val fileDownloadListeners = mutableListOf<(String, ByteArray) -> Unit>()
    private val fileDownloadErrorListeners = mutableListOf<(String) -> Unit>()
    private val clipboardListeners    = mutableListOf<(String) -> Unit>()
    private val screenFrameListeners  = mutableListOf<(ByteArray) -> Unit>()
    private val screenDataListeners   = mutableListOf<(Map<*, *>?) -> Unit>()

    /**
     * Adding the same lambda twice keeps both entries, and that lambda then runs twice for each
     * event.
     */
    fun addOnAuthenticatedListener(l: (String, String, String) -> Unit) { authListeners.add(l) }
    fun addOnAuthFailedListener(l: (String) -> Unit) { authFailListeners.add(l) }
    fun addOnConnectingListener(l: () -> Unit) { connectingListeners.add(l) }
    fun addOnConnectionFailedListener(l: (String) -> Unit) { failedListeners.add(l) }
    fun addOnConnectionLostListener(l: () -> Unit) { lostListeners.add(l) }
    fun addOnAppListReceivedListener(l: (Any?) -> Unit) { appListListeners.add(l) }
    fun addOnFilesListReceivedListener(l: (Any?) -> Unit) { filesListListeners.add(l) }
    fun addOnUploadStatusReceivedListener(l: (Any?) -> Unit) { uploadStatusListeners.add(l) }
    fun addOnFileDownloadListener(l: (String, ByteArray) -> Unit) { fileDownloadListeners.add(l) }
    fun addOnFileDownloadErrorListener(l: (String) -> Unit) { fileDownloadErrorListeners.add(l) }
    fun addOnClipboardReceivedListener(l: (String) -> Unit) { clipboardListeners.add(l) }
    fun addOnScreenFrameListener(l: (ByteArray) -> Unit) { screenFrameListeners.add(l) }
    fun addOnScreenDataListener(l: (Map<*, *>?) -> Unit) { screenDataListeners.add(l) }

    // A screen that adds a listener while it shows removes that same listener when it leaves.
    fun removeOnAppListReceivedListener(l: (Any?) -> Unit) { appListListeners.remove(l) }
    fun removeOnFilesListReceivedListener(l: (Any?) -> Unit) { filesListListeners.remove(l) }
    fun removeOnUploadStatusReceivedListener(l: (Any?) -> Unit) { uploadStatusListeners.remove(l) }
    fun removeOnFileDownloadListener(l: (String, ByteArray) -> Unit) { fileDownloadListeners.remove(l) }
    fun removeOnFileDownloadErrorListener(l: (String) -> Unit) { fileDownloadErrorListeners.remove(l) }
    fun removeOnClipboardReceivedListener(l: (String) -> Unit) { clipboardListeners.remove(l) }

    fun onAuthenticated(pcName: String, platform: String, osVersion: String) {
        mainHandler.post { authListeners.forEach { it(pcName, platform, osVersion) } }
    }

    fun onAuthFailed(msg: String) {
        mainHandler.post { authFailListeners.forEach { it(msg) } }
    }

    fun onConnecting() {
        mainHandler.post { connectingListeners.forEach { it() } }
    }

    fun onConnectionFailed(msg: String) {
        mainHandler.post { failedListeners.forEach { it(msg) } }
    }

    fun onConnectionLost() {
        mainHandler.post { lostListeners.forEach { it() } }
    }

    fun onAppListReceived(data: Any?) {
        mainHandler.post { appListListeners.forEach { it(data) } }
    }

    fun onFilesListReceived(data: Any?) {
        mainHandler.post { filesListListeners.forEach { it(data) } }
    }

    fun onUploadStatusReceived(data: Any?) {
        mainHandler.post { uploadStatusListeners.forEach { it(data) } }
    }

    /**
     * The same bytes array goes to every listener, so a change one listener makes to it is seen by
     * the listeners after it.
     */
    fun onFileDownload(name: String, bytes: ByteArray) {
        mainHandler.post { fileDownloadListeners.forEach { it(name, bytes) } }
    }

    fun onFileDownloadError(msg: String) {
        mainHandler.post { fileDownloadErrorListeners.forEach { it(msg) } }
    }

    fun onClipboardReceived(text: String) {
        mainHandler.post { clipboardListeners.forEach { it(text) } }
    }

    /**
     * Each frame is its own post. If frames arrive faster than the main thread handles them, they
     * wait in its queue.
     */
    fun onScreenFrame(data: ByteArray) {
        mainHandler.post { screenFrameListeners.forEach { it(data) } }
    }

    fun onScreenDataReceived(data: Map<*, *>?) {
        mainHandler.post { screenDataListeners.forEach { it(data) } }
    }

    /**
     * Runnables already posted are not cancelled. When they run they find the emptied lists and
     * call nothing.
     */
    fun clearListeners() {
        authListeners.clear()
        authFailListeners.clear()
        connectingListeners.clear()
        failedListeners.clear()
        lostListeners.clear()
        appListListeners.clear()
        filesListListeners.clear()
        uploadStatusListeners.clear()
        fileDownloadListeners.clear()
        fileDownloadErrorListeners.clear()
        clipboardListeners.clear()
        screenFrameListeners.clear()
        screenDataListeners.clear()
    }
}
