package jalrevia.remote.mouse.data

/**
 * Saved PC device entry.
 */
data class Device(
    val name: String,
    val address: String,
    var pcName: String = "",
    var platform: String = "",
    var osVersion: String = "",
    var token: String = ""
)
