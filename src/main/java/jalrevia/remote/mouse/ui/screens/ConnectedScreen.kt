/*
 * Composable screen shown while connected to a PC. A top bar shows the PC name and platform, with
 * a back arrow that disconnects. A bottom bar holds seven tab buttons, and the area between them
 * shows the chosen tab. The remembered selectedTab index is shared by the bar's buttons, which set
 * it, and the content switch, which reads it, so the order of the tabs list must match the when
 * branches.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import jalrevia.remote.mouse.comm.WsClient

@Composable
fun ConnectedScreen(
    pcName: String,
    platform: String,
    osVersion: String,
    onDisconnect: () -> Unit
) {
    // Plain remember keeps the index across recompositions but not across configuration changes.
    // When the screen is composed again it starts on 0, the Touchpad tab.
    var selectedTab by remember { mutableIntStateOf(0) }

    // Position in this list is the tab's index. For example, Files is at position 5, and index 5
    // maps to FilesTab in the when below.
    val tabs = listOf(
        TabItem("Touchpad", Icons.Default.TouchApp),
        TabItem("Keyboard", Icons.Default.Keyboard),
        TabItem("PC", Icons.Default.Computer),
        TabItem("Apps", Icons.Default.Apps),
        TabItem("Media", Icons.Default.MusicNote),
        TabItem("Files", Icons.Default.Folder),
        TabItem("Clipboard", Icons.Default.ContentPaste)
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("$pcName • $platform") },
                navigationIcon = {
                    IconButton(onClick = {
                        WsClient.disconnect()
                        onDisconnect()
                    }) {
                        // The description gives the arrow its accessibility label. A tap calls
                        // WsClient.disconnect() first and only then onDisconnect, so the caller
                        // leaves this screen after the disconnect call returns.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Disconnect")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        bottomBar = {
            NavigationBar {
                // Items show only icons, with tab.title serving as each icon's description.
                // Tapping an item stores its list index.
                tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        icon = { Icon(tab.icon, tab.title) }
                    )
                }
            }
        }
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
            // selectedTab is only ever set to an index from tabs, so it stays within 0 to 6. Any
            // other value would leave the area empty.
            when (selectedTab) {
                0 -> TouchpadTab()
                1 -> KeyboardTab()
                2 -> PCControlTab()
                3 -> AppsTab()
                4 -> MediaTab()
                5 -> FilesTab()
                6 -> ClipboardTab()
            }
        }
    }
}
