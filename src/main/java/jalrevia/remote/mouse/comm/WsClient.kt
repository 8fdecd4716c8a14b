/*
 * Keeps one WebSocket connection from the phone to a PC and turns app actions into JSON messages
 * shaped as {command, event, data}, and turns PC replies into eventHandler callbacks. connect() or
 * connectFromQR() opens the socket and logs in once it opens. The send methods go through
 * sendCommand and do nothing while no socket is held. Replies are parsed by handleMessage, and
 * binary frames go straight to the handler. A shared generation number ties each listener to the
 * connect() call that made it, so a reconnect or disconnect mutes every older socket's callbacks.
 */
package jalrevia.remote.mouse.comm

import android.os.Build
import android.util.Log

import com.google.gson.Gson

import java.net.URI
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

object WsClient {

    private const val TAG = "WsClient"
    private val gson = Gson()
    // Set on OkHttp's threads and read on the main thread.
    @Volatile private var webSocket: WebSocket? = null
    /**
     * True only from the current generation's onOpen until a reconnect, close, failure or
     * disconnect clears it.
     */
    @Volatile private var isConnected = false

    // Generation counter: incremented on every connect() and disconnect() call.
    // Callbacks from old sockets check this and silently ignore themselves.
    private val generation = AtomicInteger(0)

    // Connection pool per client — 0 idle connections so stale sockets can't linger
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(15, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
        .build()

    /**
     * Every listener callback below calls this from OkHttp's threads, not from the caller's
     * thread.
     */
    val eventHandler = WsEventHandler()

    /**
     * Because authToken comes after the defaulted port, a caller must name it to use the default,
     * for example connect(ip, authToken = t) targets port 1313.
     */
    fun connect(ip: String, port: Int = 1313, authToken: String) {
        // Stamp this connection with a new generation number.
        val myGen = generation.incrementAndGet()

        // Forcefully close the old socket and drop its pooled connection.
        webSocket?.close(1000, "reconnect")
        // Clearing the field first means any send made before the new socket is assigned is
        // dropped rather than going to the closing socket.
        webSocket = null
        isConnected = false
        // This drops idle pooled connections so the new socket dials a fresh one instead of
        // reusing the old route.
        client.connectionPool.evictAll()

        // Fires before the socket exists, so the UI can show progress even if newWebSocket fails
        // quickly.
        eventHandler.onConnecting()

        val url = "ws://$ip:$port"
        val request = Request.Builder().url(url).build()

        // newWebSocket returns at once and connects in the background, and its result is stored
        // even though onOpen may already have stored the same socket.
        webSocket = client.newWebSocket(
            request,
            object : WebSocketListener() {
                override fun onOpen(ws: WebSocket, response: Response) {
                    // Ignore if we've moved on to a newer generation
                    if (generation.get() != myGen) return
                    Log.i(TAG, "Connected to $ip:$port")
                    // onOpen can run before newWebSocket has returned, so the login below must
                    // not find the field still empty.
                    webSocket = ws
                    isConnected = true
                    // Login payload, sent as the first message on the socket; the PC answers with
                    // Auth/ok, Auth/error or Ping/Register.
                    val registerData = mapOf(
                        "token" to authToken,
                        "device_name" to Build.MODEL,
                        "manufacturer" to Build.MANUFACTURER,
                        "connection_mode" to 1
                    )
                    sendCommand("Auth", "login", registerData)
                }

                override fun onMessage(ws: WebSocket, text: String) {
                    if (generation.get() != myGen) return
                    handleMessage(text)
                }

                override fun onMessage(ws: WebSocket, bytes: ByteString) {
                    if (generation.get() != myGen) return
                    // Binary frames skip JSON parsing entirely and reach the handler as raw bytes.
                    eventHandler.onScreenFrame(bytes.toByteArray())
                }

                override fun onClosing(ws: WebSocket, code: Int, reason: String) {
                    if (generation.get() != myGen) return
                    // Answers the peer's close handshake before the connection is reported lost.
                    ws.close(1000, null)
                    isConnected = false
                    eventHandler.onConnectionLost()
                }

                override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                    // Silently ignore if a newer connection has taken over.
                    if (generation.get() != myGen) {
                        Log.d(TAG, "Ignoring stale socket failure: ${t.message}")
                        return
                    }
                    Log.e(TAG, "WS fail", t)
                    isConnected = false
                    // A failure with a null message still reaches the handler, with a fixed
                    // fallback text.
                    eventHandler.onConnectionFailed(t.message ?: "Connection failed")
                }
            }
        )
    }

    // Parse QR data: ws://192.168.1.100:1313?token=abc123
    fun connectFromQR(qrData: String) {
        try {
            val uri = URI(qrData)
            // A string with no host, such as a bare IP with no scheme, returns here with no
            // callback at all.
            val ip = uri.host ?: return
            // URI reports -1 when no port is written, which falls back to 1313.
            val port = if (uri.port > 0) uri.port else 1313
            val token = uri.query?.substringAfter("token=")?.substringBefore("&") ?: ""
            // connect sits inside the try, so anything it throws is also reported as an invalid
            // QR.
            connect(ip, port, token)
        } catch (e: Exception) {
            // Malformed URI syntax lands here as a URISyntaxException.
            eventHandler.onConnectionFailed("Invalid QR")
        }
    }

    fun sendCommand(command: String, event: String, data: Map<String, Any?>) {
        // The Boolean from send is ignored, so a message refused by a closed or overfull socket is
        // lost without notice.
        webSocket?.send(gson.toJson(mapOf("command" to command, "event" to event, "data" to data)))
    }

    // ─── Touchpad ──────────────────────────────────────────────────────────
    fun sendMouseMove(dx: Float, dy: Float) =
        sendCommand("Mouse", "move", mapOf("x" to dx, "y" to dy))

    /**
     * The caller's type string becomes the event name as is, with an empty data object.
     */
    fun sendClick(type: String) =
        sendCommand("Mouse", type, emptyMap())

    /**
     * Without an axis the scroll is sent as vertical; dy is sent as the length.
     */
    fun sendScroll(dy: Float, axis: String = "Vertical") =
        sendCommand("Scroll", "scroll", mapOf("length" to dy, "axis" to axis))


    // ─── Keyboard ──────────────────────────────────────────────────────────
    fun sendKeyboardText(text: String) {
        // Code points rather than chars keep an emoji as one number, for example "é😀" gives [233,
        // 128512]; "text" and "code" both carry the whole string.
        val codePoints = text.codePoints().toArray().toList()
        sendCommand("Keyboard", "typing",
            mapOf("text" to text, "code" to text, "key" to codePoints))
    }

    /**
     * Uses the same list-shaped "key" field as typed text, with one fixed code.
     */
    fun sendKeyboardDeleted() =
        sendCommand("Keyboard", "deleted",
            mapOf("key" to listOf(127), "code" to "D"))

    /**
     * Same shape as the delete message, with its own fixed code and code letter.
     */
    fun sendKeyboardNewline() =
        sendCommand("Keyboard", "newline",
            mapOf("key" to listOf(10), "code" to "N"))

    fun sendSpecialKey(key: String) =
        sendCommand("Keyboard", "key_press",
            mapOf("key" to key))          // e.g. "enter", "escape", "tab"

    fun sendKeyCombo(keys: List<String>) =
        sendCommand("Keyboard", "key_combo",
            mapOf("keys" to keys))        // e.g. ["ctrl","c"]

    // ─── Clipboard ─────────────────────────────────────────────────────────
    fun sendClipboardToPC(text: String) =
        sendCommand("Clipboard", "send_to_pc", mapOf("text" to text))

    /**
     * The PC's reply comes back as Clipboard/content and is handled in handleMessage.
     */
    fun requestClipboard() =
        sendCommand("Clipboard", "get_from_pc", emptyMap())

    // ─── Media Keys ────────────────────────────────────────────────────────
    fun sendMediaControl(action: String) =
        sendCommand("Media", action, emptyMap())

    // ─── PC Power ──────────────────────────────────────────────────────────
    fun sendPcCommand(event: String) =
        sendCommand("Pc", event, mapOf(
            "message" to "Remote Mouse",
            "timeout" to 60,
            "force_close_apps" to false
        ))

    // ─── Apps ────────────────────────────────────────────────────────────────
    fun requestAppsList() =
        sendCommand("Apps", "list", mapOf("app" to "list"))

    /**
     * Both the display name and the short command are sent, so the PC can resolve the app either
     * way.
     */
    fun launchApp(name: String, shortCmd: String) =
        sendCommand("Apps", "launch", mapOf("app_name" to name, "app_short_command" to shortCmd))

    // ─── Files ───────────────────────────────────────────────────────────────
    fun requestFilesList() =
        sendCommand("Files", "list", emptyMap())

    /**
     * The answer arrives as Files/download_data or Files/download_error.
     */
    fun downloadFile(name: String) =
        sendCommand("Files", "download", mapOf("name" to name))

    /**
     * Uploads go start, then one upload message per chunk, then complete; the PC reports progress
     * through Files/upload_status.
     */
    fun sendUploadStart(name: String, size: Long, totalChunks: Int) =
        sendCommand("Files", "upload_start", mapOf(
            "name" to name, "size" to size, "total_chunks" to totalChunks))

    /**
     * Chunk bytes travel as a string inside JSON, so the caller must encode them as text first.
     */
    fun sendUploadChunk(name: String, chunkIndex: Int, chunkSize: Int, data: String) =
        sendCommand("Files", "upload", mapOf(
            "name" to name, "chunk_index" to chunkIndex,
            "chunk_size" to chunkSize, "data" to data))

    /**
     * Ends the upload sequence for the file named in sendUploadStart.
     */
    fun sendUploadComplete(name: String) =
        sendCommand("Files", "upload_complete", mapOf("name" to name))

    /**
     * No onConnectionLost follows, because the bump below makes the old socket's onClosing return
     * early.
     */
    fun disconnect() {
        // Bump generation so any in-flight callbacks are safely ignored
        generation.incrementAndGet()
        webSocket?.close(1000, "bye")
        webSocket = null
        isConnected = false
    }

    // ─── Message handler ───────────────────────────────────────────────────
    @Suppress("UNCHECKED_CAST")
    private fun handleMessage(text: String) {
        try {
            // Gson gives JSON numbers back as Double in this map, and a reply that is not a JSON
            // object throws and is only logged below.
            val msg = gson.fromJson(text, Map::class.java) as Map<String, Any?>
            // Messages without a string command and event are dropped silently.
            val cmd = msg["command"] as? String ?: return
            val evt = msg["event"] as? String ?: return
            val data = msg["data"]

            when (cmd) {
                "Auth" -> when (evt) {
                    "ok" -> {
                        // PC details sit in a top-level "app" object, not inside "data"; each
                        // missing field becomes an empty string.
                        val app = msg["app"] as? Map<String, Any?>
                        val pcName = app?.get("pc_name") as? String ?: ""
                        val platform = app?.get("platform") as? String ?: ""
                        val osVersion = app?.get("os_version") as? String ?: ""
                        eventHandler.onAuthenticated(pcName, platform, osVersion)
                    }
                    "error" -> {
                        // Unlike the success case, the error text is read from inside "data".
                        val errData = data as? Map<String, Any?>
                        val errMsg = errData?.get("message") as? String ?: "Auth failed"
                        eventHandler.onAuthFailed(errMsg)
                    }
                }
                // PC may also report its info with Ping/Register, handled like a successful login
                "Ping" -> when (evt) {
                    "Register" -> {
                        val app = msg["app"] as? Map<String, Any?>
                        val pcName = app?.get("pc_name") as? String ?: ""
                        val platform = app?.get("platform") as? String ?: ""
                        val osVersion = app?.get("os_version") as? String ?: ""
                        eventHandler.onAuthenticated(pcName, platform, osVersion)
                    }
                }
                "Screen"             -> if (evt == "frame") eventHandler.onScreenDataReceived(data as? Map<String, Any?>)
                "Clipboard"          -> if (evt == "content") eventHandler.onClipboardReceived((data as? Map<String, Any?>)?.get("text") as? String ?: "")
                "Apps"               -> if (evt == "list") eventHandler.onAppListReceived(data)
                "Files"              -> when (evt) {
                    "list"           -> eventHandler.onFilesListReceived(data)
                    "download_data"  -> {
                        val d        = data as? Map<String, Any?>
                        val fileName = d?.get("name") as? String ?: ""
                        val base64   = d?.get("data")  as? String ?: ""
                        // A reply with an empty name or empty content is ignored without any
                        // callback.
                        if (fileName.isNotEmpty() && base64.isNotEmpty()) {
                            try {
                                // Bad Base64 throws IllegalArgumentException, which is turned into
                                // a download error rather than a parse error.
                                val bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
                                eventHandler.onFileDownload(fileName, bytes)
                            } catch (e: Exception) {
                                Log.e(TAG, "Failed to decode download data", e)
                                eventHandler.onFileDownloadError("Failed to decode: ${e.message}")
                            }
                        }
                    }
                    "download_error" -> {
                        val d   = data as? Map<String, Any?>
                        val err = d?.get("message") as? String ?: "Download failed"
                        eventHandler.onFileDownloadError(err)
                    }
                    "upload_status"  -> eventHandler.onUploadStatusReceived(data)
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown inside the handler callbacks above also end up here and are only
            // logged.
            Log.e(TAG, "Parse error", e)
        }
    }

    /**
     * Reflects the last recorded state, so it reads false during connecting and login.
     */
    fun isConnected() = isConnected
}
