package jalrevia.remote.mouse.comm

// Data class do servidor ao ser DISCOVERY na lan.
data class DiscoveredServer(
    val ip: String,
    val wsPort: Int,
    val pcName: String,
    val platform: String,
    val token: String
)
