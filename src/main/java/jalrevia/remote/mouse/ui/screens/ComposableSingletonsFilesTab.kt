/*
 * Holds fixed Compose content for a files screen: text labels for PC and phone file sections and
 * the icons for refresh, download, open-folder, pick, upload and delete actions. Each value is a
 * lambda stored once in a singleton object, so every caller reuses the same instance instead of
 * creating a new lambda when it recomposes.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Files tab text and icon content
internal object ComposableSingletonsFilesTab {
    val textPcFiles: @Composable () -> Unit = { Text("PC Files") }
    /**
     * A null contentDescription leaves this icon out of accessibility services, so the nearby text
     * has to name it.
     */
    val iconComputer: @Composable () -> Unit = { Icon(Icons.Default.Computer, contentDescription = null) }
    val textPhoneFiles: @Composable () -> Unit = { Text("Phone Files") }
    val iconPhone: @Composable () -> Unit = { Icon(Icons.Default.PhoneAndroid, contentDescription = null) }
    val iconRefresh: @Composable () -> Unit = { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
    /**
     * The tint is read from MaterialTheme when the lambda composes, so it follows whichever theme
     * encloses the caller.
     */
    val iconDownload: @Composable () -> Unit = { Icon(Icons.Default.Download, contentDescription = "Download", tint = MaterialTheme.colorScheme.primary) }
    val iconOpenFolder: @Composable () -> Unit = { Icon(Icons.Default.FolderOpen, contentDescription = "Open Folder", tint = MaterialTheme.colorScheme.primary) }
    /**
     * This matches iconRefresh exactly but is a separate instance.
     */
    val iconRefreshPhoneFiles: @Composable () -> Unit = { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
    val iconPickFile: @Composable () -> Unit = { Icon(Icons.Default.AddCircle, contentDescription = "Pick file", tint = MaterialTheme.colorScheme.primary) }
    val iconUploadToPc: @Composable () -> Unit = { Icon(Icons.Default.Upload, contentDescription = "Upload to PC", tint = MaterialTheme.colorScheme.primary) }
    /**
     * The error colour sets the destructive action apart from the primary-tinted ones.
     */
    val iconDelete: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error) }
}
