// Stand-in for the PC's server, which can't be had here: a small working replacement that answers
// the app's discovery probe (UDP) and its WebSocket commands in JSON, on 127.0.0.1 only. Files,
// clipboard and the app list are real; the PC's own input and power (mouse, keyboard, media,
// power, app launch) are not performed: each arriving command is printed as one line instead.
package jalrevia.remote.mouse.stub

import com.google.gson.Gson
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class PcServer(
    private val folder: File,
    private val appsDir: File = File("/usr/share/applications"),
    wsPort: Int = 1313,
    private val discoveryPort: Int = 1314,
    val token: String = UUID.randomUUID().toString().take(8)
) {
    private val host = InetAddress.getByName("127.0.0.1")
    private val gson = Gson()
    private val pcName = "Stand-in PC"
    private val platform = System.getProperty("os.name") ?: "Linux"
    private val loggedIn = mutableSetOf<WebSocket>()
    private val uploads = mutableMapOf<String, MutableMap<Int, ByteArray>>()
    private var clipboard = ""
    private var pointerX = 0.0
    private var pointerY = 0.0
    private val started = CountDownLatch(1)
    private val udp = DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(host, discoveryPort)) }

    /** Every line printed, for a run or a test to read. */
    val output = LinkedBlockingQueue<String>()
    val qrText = "ws://127.0.0.1:$wsPort?token=$token"

    private val ws = object : WebSocketServer(InetSocketAddress(host, wsPort)) {
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            synchronized(loggedIn) { loggedIn.remove(conn) }
        }
        override fun onMessage(conn: WebSocket, message: String) = handle(conn, message)
        override fun onError(conn: WebSocket?, ex: Exception) = say("error ${ex.message}")
        override fun onStart() = started.countDown()
    }.apply { isReuseAddr = true }

    fun start() {
        ws.start()
        started.await()
        Thread { answerProbes() }.apply { isDaemon = true }.start()
        say("PC server on 127.0.0.1, token $token, QR text $qrText, folder ${folder.absolutePath}")
    }

    fun stop() {
        udp.close()
        ws.stop(1000)
    }

    /** Sends a screen frame to every logged-in app: the image bytes, then its Screen/frame data. */
    fun sendScreenFrame(image: ByteArray, width: Int, height: Int) = synchronized(loggedIn) {
        loggedIn.forEach {
            it.send(ByteBuffer.wrap(image))
            reply(it, "Screen", "frame", mapOf("width" to width, "height" to height, "size" to image.size))
        }
    }

    private fun answerProbes() {
        val buf = ByteArray(256)
        while (!udp.isClosed) {
            val probe = DatagramPacket(buf, buf.size)
            try { udp.receive(probe) } catch (e: Exception) { break }
            if (String(probe.data, 0, probe.length) != "RMOUSE_DISCOVER") continue
            val answer = gson.toJson(mapOf("service" to "remote-mouse", "ws_port" to ws.port,
                "pc_name" to pcName, "platform" to platform, "token" to token)).toByteArray()
            udp.send(DatagramPacket(answer, answer.size, probe.socketAddress))
            say("Discovery probe from ${probe.address.hostAddress}")
        }
    }

    private fun say(line: String) {
        println(line)
        output.add(line)
    }

    private fun reply(conn: WebSocket, command: String, event: String, data: Any?, key: String = "data") =
        conn.send(gson.toJson(mapOf("command" to command, "event" to event, key to data)))

    private fun handle(conn: WebSocket, text: String) {
        val msg = gson.fromJson(text, Map::class.java)
        val command = msg["command"] as? String ?: return
        val event = msg["event"] as? String ?: return
        val data = msg["data"] as? Map<*, *> ?: emptyMap<String, Any?>()
        if (command == "Auth" && event == "login") {
            if (data["token"] == token) {
                synchronized(loggedIn) { loggedIn.add(conn) }
                say("Auth login ok (${data["device_name"]})")
                reply(conn, "Auth", "ok", mapOf("pc_name" to pcName, "platform" to platform,
                    "os_version" to (System.getProperty("os.version") ?: "")), key = "app")
            } else {
                say("Auth login refused: wrong token")
                reply(conn, "Auth", "error", mapOf("message" to "Invalid token"))
            }
            return
        }
        if (synchronized(loggedIn) { conn !in loggedIn }) return say("$command $event ignored: not logged in")
        when (command) {
            "Mouse" -> if (event == "move") {
                pointerX += (data["x"] as Number).toDouble()
                pointerY += (data["y"] as Number).toDouble()
                say("Mouse move ${data["x"]},${data["y"]} pointer at %.1f,%.1f".format(pointerX, pointerY))
            } else say("Mouse $event")
            "Scroll" -> say("Scroll ${data["axis"]} ${data["length"]}")
            "Keyboard" -> say(when (event) {
                "typing" -> "Keyboard typing ${data["text"]}"
                "key_press" -> "Keyboard key_press ${data["key"]}"
                "key_combo" -> "Keyboard key_combo ${(data["keys"] as List<*>).joinToString("+")}"
                else -> "Keyboard $event"
            })
            "Media" -> say("Media $event")
            "Pc" -> say("Pc $event message=${data["message"]} timeout=${(data["timeout"] as Number).toInt()} force=${data["force_close_apps"]}")
            "Clipboard" -> when (event) {
                "send_to_pc" -> { clipboard = data["text"] as? String ?: ""; say("Clipboard from phone: $clipboard") }
                "get_from_pc" -> { reply(conn, "Clipboard", "content", mapOf("text" to clipboard)); say("Clipboard to phone: $clipboard") }
            }
            "Apps" -> when (event) {
                "list" -> { val apps = listApps(); reply(conn, "Apps", "list", apps); say("Apps list: ${apps.size} apps") }
                "launch" -> say("Apps launch ${data["app_name"]} (${data["app_short_command"]})")
            }
            "Files" -> files(conn, event, data)
            else -> say("$command $event")
        }
    }

    private fun files(conn: WebSocket, event: String, data: Map<*, *>) {
        // Only the last part of a name is used, so no path leaves the folder.
        val name = File(data["name"] as? String ?: "").name
        when (event) {
            "list" -> {
                val files = folder.listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }
                reply(conn, "Files", "list", mapOf(
                    "folder_path" to folder.absolutePath, "folder_size" to files.sumOf { it.length() },
                    "disk_total" to folder.totalSpace, "disk_free" to folder.usableSpace,
                    "files" to files.map { mapOf("name" to it.name, "extension" to it.extension, "size" to it.length()) }))
                say("Files list: ${files.size} files")
            }
            "download" -> {
                val file = File(folder, name)
                if (name.isNotEmpty() && file.isFile) {
                    reply(conn, "Files", "download_data", mapOf("name" to name, "data" to Base64.getEncoder().encodeToString(file.readBytes())))
                    say("Files download $name")
                } else {
                    reply(conn, "Files", "download_error", mapOf("message" to "File not found: $name"))
                    say("Files download $name: not found")
                }
            }
            "upload_start" -> { uploads[name] = sortedMapOf(); say("Files upload_start $name ${(data["size"] as Number).toLong()} bytes") }
            "upload" -> uploads[name]?.put((data["chunk_index"] as Number).toInt(), Base64.getDecoder().decode(data["data"] as String))
            "upload_complete" -> {
                val chunks = uploads.remove(name)
                if (chunks == null) {
                    reply(conn, "Files", "upload_status", mapOf("name" to name, "status" to "error", "message" to "No upload started"))
                    return
                }
                val bytes = chunks.values.fold(ByteArray(0)) { all, chunk -> all + chunk }
                File(folder, name).writeBytes(bytes)
                reply(conn, "Files", "upload_status", mapOf("name" to name, "status" to "done", "message" to "${bytes.size} bytes saved"))
                say("Files upload_complete $name ${bytes.size} bytes")
            }
        }
    }

    /** The applications of this machine's .desktop entries. */
    private fun listApps() = appsDir.listFiles { f -> f.name.endsWith(".desktop") }.orEmpty().sortedBy { it.name }.mapNotNull { f ->
        val entry = f.readLines().dropWhile { it.trim() != "[Desktop Entry]" }.drop(1).takeWhile { !it.startsWith("[") }
            .mapNotNull { line -> line.split("=", limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() } }.toMap()
        val name = entry["Name"] ?: return@mapNotNull null
        mapOf("name" to name, "version" to (entry["X-AppVersion"] ?: ""), "publisher" to (entry["X-Publisher"] ?: ""),
            "short_command" to (entry["Exec"] ?: "").substringBefore(' ').substringAfterLast('/'))
    }
}

/** Starts the stand-in: args are the shared folder (default ./pc-files), and the WebSocket and discovery ports. */
fun main(args: Array<String>) {
    val folder = File(args.getOrElse(0) { "pc-files" }).apply { mkdirs() }
    PcServer(folder, wsPort = args.getOrNull(1)?.toInt() ?: 1313, discoveryPort = args.getOrNull(2)?.toInt() ?: 1314).start()
}
