/*
 * Renders one saved device as a clickable card with an icon, its name, its address and optional PC
 * details, plus a delete button. A single enabled flag governs both the card's click and the
 * delete button, so a caller can lock out every action on the card at once.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.data.Device

/**
 * One saved device: tapping the card connects to it, the trailing button deletes it.
 */
@Composable
fun DeviceCard(
    device: Device,
    enabled: Boolean,
    onConnect: () -> Unit,
    onDelete: () -> Unit
) {
    Card(
        onClick = onConnect,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Computer,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            // Weight 1 gives the text column all the width left over, which keeps the delete
            // button at the end of the row.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
                Text(device.name, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                Text(device.address, style = MaterialTheme.typography.bodySmall)
                // PC name and platform are known once discovery or a login has reported them.
                if (device.pcName.isNotEmpty()) {
                    // Platform is not checked, so an empty one leaves a trailing bullet after the
                    // PC name.
                    Text("${device.pcName} • ${device.platform}",
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            IconButton(onClick = onDelete, enabled = enabled) {
                // The computer icon is decorative, but this one carries the device name for screen
                // readers.
                Icon(Icons.Default.Delete, contentDescription = "Delete ${device.name}",
                    tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
