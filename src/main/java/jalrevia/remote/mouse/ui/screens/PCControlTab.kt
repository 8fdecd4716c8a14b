/*
 * Lays out one full-width button per entry in pcActions, in list order, centred on the screen. A
 * tap passes that entry's event string to WsClient.sendPcCommand.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.comm.WsClient

// Label shown on the button, power event sent to the PC.
private val pcActions = listOf(
    "⏻  Shut down" to "shutdown",
    "⟳  Restart" to "restart",
    "☾  Sleep" to "sleep",
    "🔒  Lock" to "lock",
    "⎋  Log out" to "logout"
)

/**
 * Each button sends one power event; the PC is told the message, timeout and force flag that
 * WsClient.sendPcCommand adds.
 */
@Composable
fun PCControlTab() {
    // Vertical centring keeps the five buttons in the middle of the tab rather than at its top.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("PC Control", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(24.dp))
        // Each label is paired with its event, so a new action needs only one list entry. Every
        // button, the last included, is followed by a 12 dp gap.
        pcActions.forEach { (label, event) ->
            FilledTonalButton(
                onClick = { WsClient.sendPcCommand(event) },
                modifier = Modifier.fillMaxWidth().height(56.dp)
            ) {
                Text(label)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}
