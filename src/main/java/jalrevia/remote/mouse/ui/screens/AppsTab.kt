/*
 * Shows the PC's installed applications by registering a listener on WsClient's event handler,
 * requesting the list and turning the raw reply into AppInfo rows held in Compose state. The view
 * has three states: waiting for a reply, an empty reply and a tappable list.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.comm.WsClient

/**
 * The PC's applications, asked for when the tab opens; tapping one launches it on the PC.
 */
@Composable
fun AppsTab() {
    // null until the PC has answered.
    var apps by remember { mutableStateOf<List<AppInfo>?>(null) }

    // The listener goes when the tab leaves, so a return to the tab adds no second one.
    DisposableEffect(Unit) {
        // Any reply that is not a list yields an empty list, so the screen shows no apps instead
        // of loading. Entries that are not maps or lack a string name are dropped, and missing
        // fields become empty strings. Example: [{"name": "Notepad"}, 5] gives one
        // AppInfo("Notepad", "", "", "").
        val listener: (Any?) -> Unit = { data ->
            apps = (data as? List<*>).orEmpty().mapNotNull { entry ->
                val app = entry as? Map<*, *> ?: return@mapNotNull null
                AppInfo(
                    name = app["name"] as? String ?: return@mapNotNull null,
                    version = app["version"] as? String ?: "",
                    publisher = app["publisher"] as? String ?: "",
                    shortCommand = app["short_command"] as? String ?: ""
                )
            }
        }
        // The listener is added before the request, so the reply has a receiver when it arrives.
        WsClient.eventHandler.addOnAppListReceivedListener(listener)
        WsClient.requestAppsList()
        onDispose { WsClient.eventHandler.removeOnAppListReceivedListener(listener) }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Text("Apps", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
        // A local copy lets the null check smart-cast, which the delegated state cannot do.
        val list = apps
        if (list.isNullOrEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(if (list == null) "Loading apps…" else "No apps found")
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The subtitle skips empty parts, so version "2.1" with no publisher shows just
                // "2.1". A tap sends the app's name and short command.
                items(list) { app ->
                    ListItem(
                        headlineContent = { Text(app.name) },
                        supportingContent = {
                            Text(listOf(app.version, app.publisher).filter { it.isNotEmpty() }.joinToString(" • "))
                        },
                        leadingContent = { Icon(Icons.Default.Apps, contentDescription = null) },
                        modifier = Modifier.clickable { WsClient.launchApp(app.name, app.shortCommand) }
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
