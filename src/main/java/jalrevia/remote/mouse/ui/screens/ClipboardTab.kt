/*
 * Compose screen that sends typed text to the PC through WsClient and shows text coming back from
 * it. While the tab is composed, it registers a listener on WsClient.eventHandler. Each string
 * that listener receives replaces the shown text, goes into the phone's primary clipboard and
 * raises a toast. The get button only calls requestClipboard, so any reply arrives later through
 * that listener rather than as a return value.
 */
package jalrevia.remote.mouse.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.comm.WsClient

@Composable
fun ClipboardTab() {
    val context = LocalContext.current
    // remember keeps the typed text across recompositions but not after the tab leaves
    // composition.
    var text by remember { mutableStateOf("") }
    // The card shows this placeholder until the listener first replaces it.
    var receivedText by remember { mutableStateOf("(empty)") }

    // The Unit key adds the listener once when the tab enters composition, not on every
    // recomposition, and removes it when the tab leaves, so a return to the tab adds no second one.
    DisposableEffect(Unit) {
        // receivedText is Compose state, so writing it here makes the Card recompose with the new
        // text.
        val listener: (String) -> Unit = { receivedText = it
            // Auto-copy to phone clipboard
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("Remote Mouse", it))
            // Show toast on main thread
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            }
        }
        WsClient.eventHandler.addOnClipboardReceivedListener(listener)
        // The lambda instance that was added is the one removed.
        onDispose { WsClient.eventHandler.removeOnClipboardReceivedListener(listener) }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Clipboard Sync", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))

        Text("Send text to PC:", style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth().height(100.dp),
            label = { Text("Text to copy to PC") }
        )
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = {
                if (text.isNotBlank()) {
                    WsClient.sendClipboardToPC(text)
                    // This toast appears as soon as the call returns, without any confirmation
                    // from the PC.
                    Toast.makeText(context, "Sent to PC", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Send to PC ✓ Coming Soon")
        }
        Spacer(Modifier.height(24.dp))

        Text("Get clipboard from PC:", style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = { WsClient.requestClipboard() },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Get from PC ✓ Coming Soon")
        }
        Spacer(Modifier.height(8.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            Text(
                receivedText,
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
