/*
 * Shows the saved device list and lets the user add, discover, delete and connect to devices. The
 * list is one Compose state value loaded from DeviceStore; most edits build a new list, store it
 * in that state and save it through DeviceStore. Discovery replies are merged by address, either
 * updating the entry with the same address or appending a new one. Tapping a card calls
 * connectToDevice, which may show an interstitial first and then calls doConnect. doConnect opens
 * a WsClient connection with the stored token and, if authentication fails, searches once for a
 * new token and retries; the connecting flag and label drive an overlay until a listener clears
 * them.
 */
package jalrevia.remote.mouse.ui.screens

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.ads.AdManager
import jalrevia.remote.mouse.ads.BannerAdView
import jalrevia.remote.mouse.comm.LanDiscovery
import jalrevia.remote.mouse.comm.WsClient
import jalrevia.remote.mouse.data.Device
import jalrevia.remote.mouse.data.DeviceStore

@Composable
fun HomeScreen(
    onConnected: (pcName: String, platform: String, osVersion: String) -> Unit,
    onBack: () -> Unit = {}
) {
    val context = LocalContext.current
    // Loaded once when HomeScreen enters composition. After that, edits replace the value
    // directly, except after a successful authentication, where the list is reread from
    // DeviceStore.
    var devices  by remember { mutableStateOf(DeviceStore.load(context)) }
    var showAddDialog    by remember { mutableStateOf(false) }
    // connecting and connectingName are also written from doConnect's listeners, through setter
    // lambdas passed in at the card. This lets those listeners end the overlay long after the tap
    // handler has returned.
    var connecting       by remember { mutableStateOf(false) }
    var connectingName   by remember { mutableStateOf("") }

    // Kept outside the dialog, so a cancelled dialog reopens with the same text. Both fields are
    // cleared only after a successful add.
    var addIp   by remember { mutableStateOf("") }
    var addName by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "My Devices",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                },
                actions = {
                    // X button to go back
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Back",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                    TextButton(onClick = { showAddDialog = true }) {
                        Text("+ Add", color = MaterialTheme.colorScheme.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor   = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        bottomBar = { BannerAdViewContainer() },
        floatingActionButton = {
    // Discover button
    FloatingActionButton(
        onClick = {
            Toast.makeText(context, "Searching...", Toast.LENGTH_SHORT).show()
            LanDiscovery.discover { server ->
                Handler(Looper.getMainLooper()).post {
                    val existing = devices.indexOfFirst { it.address == server.ip }
                    if (existing >= 0) {
                        // The list is copied before set, so the list currently held in state is
                        // not altered in place.
                        devices = devices.toMutableList().apply { set(existing, devices[existing].copy(
                            pcName   = server.pcName,
                            platform = server.platform,
                            token    = server.token
                        )) }
                    } else {
                        devices = (devices + Device(
                            name     = server.pcName,
                            address  = server.ip,
                            pcName   = server.pcName,
                            platform = server.platform,
                            token    = server.token
                        )).toMutableList()
                    }
                    // Each reply that reaches this callback is saved on its own.
                    DeviceStore.save(context, devices)
                    Toast.makeText(
                        context,
                        "Found: ${server.pcName}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor   = MaterialTheme.colorScheme.onPrimary
    ) {
        Icon(Icons.Default.Search, contentDescription = "Discover devices")
    }
        },
        contentWindowInsets = WindowInsets.safeDrawing
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {

            // Connecting overlay
            if (connecting) {
                // While connecting, the progress bar and label take the place of the list, so no
                // card can be tapped until a listener clears the flag.
                Column(modifier = Modifier.fillMaxWidth()) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = "Connecting to $connectingName...",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else if (devices.isEmpty()) {
                // Shown only when not connecting and the list is empty, for example after the last
                // device is deleted.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Default.DevicesOther,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.height(16.dp))
                        Text("No devices yet",
                            style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        Text("Tap 🔍 to auto-discover or + Add manually",
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            } else {
                // Device list
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Items carry no key, so each card is tied to its position. onConnect and
                    // onDelete capture the Device object shown at that position.
                    itemsIndexed(devices) { _, device ->
                        DeviceCard(
                            device = device,
                            enabled = !connecting,
                            onConnect = {
                                connectToDevice(
                                    context       = context,
                                    connecting    = { connecting = it },
                                    connectingName = { connectingName = it },
                                    onConnected   = onConnected,
                                    devices       = { devices },
                                    setDevices    = { devices = it },
                                    device        = device
                                )
                            },
                            onDelete = {
                                devices = devices.filter { it.address != device.address }.toMutableList()
                                DeviceStore.save(context, devices)
                            }
                        )
                    }
                }
            }
        }
    }
    // Add device dialog
    if (showAddDialog) {
        // Confirm and Cancel both close the dialog. Only a successful add resets the two fields.
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("Add Device", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    OutlinedTextField(
                        value         = addName,
                        onValueChange = { addName = it },
                        label         = { Text("Device name (optional)") },
                        modifier      = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                        singleLine    = true
                    )
                    OutlinedTextField(
                        value         = addIp,
                        onValueChange = { addIp = it },
                        label         = { Text("IP Address") },
                        placeholder   = { Text("192.168.1.100") },
                        modifier      = Modifier.fillMaxWidth(),
                        singleLine    = true
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (addIp.isNotBlank()) {
                        // A blank name falls back to "Device". The address is only checked for
                        // being non-blank, so "  " is rejected but any other text is saved as
                        // typed. Saved addresses are not checked, so the same IP can be added
                        // twice; the delete action then removes every entry with that address.
                        val name = addName.ifBlank { "Device" }
                        devices = (devices + Device(
                            name    = name,
                            address = addIp
                        )).toMutableList()
                        DeviceStore.save(context, devices)
                        addIp   = ""
                        addName = ""
                        showAddDialog = false
                        Toast.makeText(context, "Device added!", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Please enter IP address", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Add") }
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog = false }) { Text("Cancel") }
            }
        )
    }
}
/**
 * Receives the state as getter and setter lambdas rather than values. Listeners registered later
 * can then read the list as it is when they fire, not as it was at the tap.
 */
private fun connectToDevice(
    context: Context,
    connecting: (Boolean) -> Unit,
    connectingName: (String) -> Unit,
    onConnected: (pcName: String, platform: String, osVersion: String) -> Unit,
    devices: () -> MutableList<Device>,
    setDevices: (MutableList<Device>) -> Unit,
    device: Device
) {
    // Only an Activity context can show the interstitial. Any other context, or an ad that is not
    // ready, connects at once.
    val activity = context as? Activity
    if (activity != null && AdManager.isInterstitialReady()) {
        // doConnect is passed as the completion callback, so the connection starts only when
        // AdManager invokes it.
        AdManager.showInterstitial(activity) {
            doConnect(context, connecting, connectingName,
                onConnected, devices, setDevices, device)
        }
    } else {
        doConnect(context, connecting, connectingName,
            onConnected, devices, setDevices, device)
    }
}

private fun doConnect(
    context: Context,
    connecting: (Boolean) -> Unit,
    connectingName: (String) -> Unit,
    onConnected: (pcName: String, platform: String, osVersion: String) -> Unit,
    devices: () -> MutableList<Device>,
    setDevices: (MutableList<Device>) -> Unit,
    device: Device
) {
    // A device with no token, such as one added by hand, connects with an empty token. A failure
    // then leads into the rediscovery path below.
    val token = device.token ?: ""

    connecting(true)
    // Label fallback chain: pcName, then name, then address. For example, pcName "" with name
    // "Office" shows "Office"; pcName "" with name "" shows the IP.
    connectingName(device.pcName.ifEmpty { device.name.ifEmpty { device.address } })

    // Listeners from an earlier attempt on the shared WsClient are dropped, so a callback from a
    // previous device cannot end this attempt or call onConnected.
    WsClient.eventHandler.clearListeners()

    // Try connecting with stored token
    WsClient.connect(
        ip    = device.address,
        port  = 1313,
        authToken = token
    )

    // Auth success
    WsClient.eventHandler.addOnAuthenticatedListener { pcName, platform, osVersion ->
        connecting(false)
        // The getter returns the current state list, and that list is updated in place. The
        // reloaded copy is then written back through setDevices.
        val updated = devices()
        val idx = updated.indexOfFirst { it.address == device.address }
        if (idx >= 0) {
            updated[idx] = updated[idx].copy(
                pcName    = pcName,
                platform  = platform,
                osVersion = osVersion
            )
            DeviceStore.save(context, updated)
            setDevices(DeviceStore.load(context))
        }
        // Called even when the device is no longer in the list (idx is -1). In that case the
        // server's details are reported but not saved.
        onConnected(pcName, platform, osVersion)
    }

    // Connection failed
    WsClient.eventHandler.addOnConnectionFailedListener { error ->
        connecting(false)
        // Ends the overlay. No retry is made for a plain connection failure, only for an auth
        // failure.
        Toast.makeText(context, "Connection failed: $error", Toast.LENGTH_LONG).show()
    }

    // Auth failed — token wrong → re-discover
    WsClient.eventHandler.addOnAuthFailedListener { _ ->
        connecting(true)
        // The overlay stays up, and the label switches from the device name to a status text while
        // the search runs.
        connectingName("Refreshing token...")
        Toast.makeText(context, "Token expired, rediscovering...", Toast.LENGTH_SHORT).show()

        // Only a server reporting the same IP as this device supplies a new token. Any other reply,
        // or a search that ends with no reply at all, ends the connecting state with a message.
        var answered = false
        // Both onDone and the per-server callback are posted to the main looper, so answered is
        // only read and written on the main thread, in posting order.
        LanDiscovery.discover(onDone = { Handler(Looper.getMainLooper()).post {
            if (!answered) {
                connecting(false)
                Toast.makeText(context, "Could not refresh token. Use discover.", Toast.LENGTH_LONG).show()
            }
        } }) { server -> Handler(Looper.getMainLooper()).post {
            answered = true
            if (server.ip == device.address) {
                // Prefers the entry in the current list, so details saved since the tap are kept.
                // The captured device is used only if the entry has since been deleted.
                val updatedDevice = devices().find { it.address == device.address }
                val finalDevice   = if (updatedDevice != null) {
                    updatedDevice.copy(token = server.token)
                } else {
                    device.copy(token = server.token)
                }

                // Save new token
                val updated = devices()
                val idx = updated.indexOfFirst { it.address == device.address }
                // If the device was deleted meanwhile, the new token is not saved, but the retry
                // below still uses it.
                if (idx >= 0) {
                    updated[idx] = finalDevice
                    DeviceStore.save(context, updated)
                    setDevices(DeviceStore.load(context))
                }

                // Retry with fresh token
                WsClient.eventHandler.clearListeners()
                // Same fixed port as the first attempt. The fresh token comes straight from the
                // reply, not from the saved entry.
                WsClient.connect(
                    ip    = finalDevice.address,
                    port  = 1313,
                    authToken = server.token
                )

                // Mirrors the first success listener. It matches on finalDevice.address, which is
                // the same address as the tapped device.
                WsClient.eventHandler.addOnAuthenticatedListener { pcName, platform, osVersion ->
                    connecting(false)
                    val u = devices()
                    val i = u.indexOfFirst { it.address == finalDevice.address }
                    if (i >= 0) {
                        u[i] = u[i].copy(
                            pcName    = pcName,
                            platform  = platform,
                            osVersion = osVersion
                        )
                        DeviceStore.save(context, u)
                        setDevices(DeviceStore.load(context))
                    }
                    onConnected(pcName, platform, osVersion)
                }

                // Terminal case: a token that was just fetched still failed, so the flow ends with
                // a message and does not loop back into discovery.
                WsClient.eventHandler.addOnAuthFailedListener {
                    connecting(false)
                    Toast.makeText(context, "Auth failed. Please rediscover.", Toast.LENGTH_LONG).show()
                }

                // Reached when the retry itself cannot connect. It ends the overlay with the error
                // text.
                WsClient.eventHandler.addOnConnectionFailedListener { err ->
                    connecting(false)
                    Toast.makeText(context, "Connection failed: $err", Toast.LENGTH_LONG).show()
                }

            } else {
                connecting(false)
                Toast.makeText(context, "Could not refresh token. Use discover.", Toast.LENGTH_LONG).show()
            }
        } }
    }
}



@Composable
fun BannerAdViewContainer() {
    // navigationBarsPadding adds bottom padding equal to the navigation bar inset, so the banner
    // in the bottomBar slot sits above the system navigation bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
    ) {
        BannerAdView()
    }
}
