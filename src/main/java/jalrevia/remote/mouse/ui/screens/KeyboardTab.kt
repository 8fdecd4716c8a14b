package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.comm.WsClient

// Label shown on the button, key name sent to the PC.
private val specialKeys = listOf(
    "Esc" to "escape", "Tab" to "tab", "Enter" to "enter", "⌫" to "backspace",
    "←" to "left", "↑" to "up", "↓" to "down", "→" to "right"
)

private val keyCombos = listOf(
    listOf("ctrl", "c"), listOf("ctrl", "v"), listOf("ctrl", "x"), listOf("ctrl", "z"),
    listOf("ctrl", "a"), listOf("ctrl", "s"), listOf("alt", "tab"), listOf("alt", "f4")
)

/**
 * What is typed in the field goes to the PC as it is typed: added text as typing, each removed
 * character as a deletion and each line break as a newline. The buttons send single keys and
 * shortcuts.
 */
@Composable
fun KeyboardTab() {
    var text by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
    ) {
        Text("Keyboard", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = text,
            onValueChange = { new ->
                // Only the common prefix is kept; what follows it in the old text is deleted and
                // what follows it in the new text is typed.
                val common = text.commonPrefixWith(new).length
                repeat(text.length - common) { WsClient.sendKeyboardDeleted() }
                new.substring(common).split("\n").forEachIndexed { i, part ->
                    if (i > 0) WsClient.sendKeyboardNewline()
                    if (part.isNotEmpty()) WsClient.sendKeyboardText(part)
                }
                text = new
            },
            modifier = Modifier.fillMaxWidth().height(120.dp),
            label = { Text("Type here") }
        )
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = { text = "" }) { Text("Clear") }

        Spacer(Modifier.height(16.dp))
        Text("Special keys", style = MaterialTheme.typography.titleSmall)
        specialKeys.chunked(4).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (label, key) ->
                    FilledTonalButton(onClick = { WsClient.sendSpecialKey(key) }, modifier = Modifier.weight(1f)) {
                        Text(label)
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        Text("Shortcuts", style = MaterialTheme.typography.titleSmall)
        keyCombos.chunked(4).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { keys ->
                    OutlinedButton(onClick = { WsClient.sendKeyCombo(keys) }, modifier = Modifier.weight(1f)) {
                        Text(keys.joinToString("+") { it.replaceFirstChar(Char::uppercase) }, maxLines = 1)
                    }
                }
            }
        }
    }
}
