package jalrevia.remote.mouse.comm

import android.util.Log
import com.google.gson.Gson
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

// lan discovery para ver se tem algum servidor do remote-mouse
// Responsável por procurar e identificar os servidores do remote-mouse na lan.
object LanDiscovery {
    private const val TAG = "LanDiscovery"
    private const val PORT = 1314
    private val MAGIC = "RMOUSE_DISCOVER".toByteArray()

    // onDone runs on the worker thread once the search has ended, whether or not a server replied.
    fun discover(timeoutMs: Int = 3000, onDone: () -> Unit = {}, onFound: (DiscoveredServer) -> Unit) {
        Thread {
            var socket: DatagramSocket? = null
            try {
                socket = DatagramSocket()
                socket.broadcast = true
                // The probe's address is a setting, the system property remote.mouse.broadcast; by
                // default it is the broadcast address.
                val address = System.getProperty("remote.mouse.broadcast") ?: "255.255.255.255"
                val packet = DatagramPacket(MAGIC, MAGIC.size, InetAddress.getByName(address), PORT)
                socket.send(packet)
                // Replies longer than 1024 bytes are cut off.
                val buf = ByteArray(1024)
                val endTime = System.currentTimeMillis() + timeoutMs
                // Keep collecting replies until the deadline; a receive timeout or bad reply ends the search
                while (System.currentTimeMillis() < endTime) {
                    try {
                        // Each wait lasts only what is left of the window, so one silent wait ends
                        // the search at the deadline.
                        socket.soTimeout = (endTime - System.currentTimeMillis()).toInt().coerceAtLeast(1)
                        val recv = DatagramPacket(buf, buf.size)
                        socket.receive(recv)
                        // Gson decodes untyped JSON numbers as Double, so ws_port is cast to
                        // Double before toInt; missing fields fall back to 1313 or "Unknown".
                        @Suppress("UNCHECKED_CAST")
                        val data = Gson().fromJson(String(recv.data, 0, recv.length), Map::class.java) as Map<String, Any?>
                        if (data["service"] == "remote-mouse") {
                            // Runs on the worker thread, not the main thread, once per accepted
                            // reply.
                            onFound(DiscoveredServer(
                                ip = recv.address.hostAddress ?: "",
                                wsPort = (data["ws_port"] as? Double)?.toInt() ?: 1313,
                                pcName = data["pc_name"] as? String ?: "Unknown",
                                platform = data["platform"] as? String ?: "",
                                token = data["token"] as? String ?: ""
                            ))
                        }
                    } catch (_: Exception) {
                        break
                    }
                }
            } catch (e: Exception) { Log.e(TAG, "Discovery error", e) } finally {
                socket?.close()
                onDone()
            }
        }.start()
    }
}
